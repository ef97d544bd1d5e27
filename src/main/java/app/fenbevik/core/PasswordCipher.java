/*
 * Encrypts and decrypts strings with a key held in the Android Keystore, and also serves as a
 * JsonProcessor for schedule objects. From API 23 the keystore holds an AES key used in GCM mode.
 * Below that, an RSA key pair wraps a random AES key that is stored Base64 in a private
 * preferences file and used in ECB mode. encrypt and decrypt first call ensureKey, which creates
 * the key or replaces one of the wrong kind; key failures delete the alias and clear the
 * preferences, leaving earlier ciphertexts unreadable. payload is shared: the cipher code casts it
 * to Context, and process casts it to whatever its type needs.
 */
package app.fenbevik.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

import app.security.KeySpecs;

public final class PasswordCipher implements JsonProcessor {
  /**
   * Used by both encrypt and decrypt with a 128-bit tag; GCM decryption only succeeds with the
   * same nonce that encryption used.
   */
  public static final byte[] iv = {0x32, 0x13, 0x37, 0x14, 0x62, 0x34, 0x2C, 0x34, 0x2F, 0x06, 0x16, 0x4E};
  public static PasswordCipher cachedInstance = null;
  /**
   * Built with the no-argument constructor, so its type is 1 and its payload is null until
   * assigned.
   */
  public static PasswordCipher defaultInstance = new PasswordCipher();

  public static PasswordCipher getInstance()
  {
    if (defaultInstance == null)
      defaultInstance = new PasswordCipher();

    return defaultInstance;
  }

  /**
   * Picks the process branch: 2 and 3 have their own cases, and every other value, including 1
   * from the no-argument constructor, takes the default branch.
   */
  public final int type;
  public Object payload;

  public String encrypt(String plaintext) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // Runs before the null check, so a null argument can still cause a key to be generated.
    this.ensureKey();

    if (plaintext == null)
      throw new IllegalArgumentException("Data to be decrypted must be non null");

    Cipher cipher;
    byte[] encrypted;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // GCM appends the 16-byte tag without padding, so a 5-byte input becomes 21 bytes, which is
      // 28 Base64 characters before the trailing newline that DEFAULT adds.
      cipher = Cipher.getInstance("AES/GCM/NoPadding");
      KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
      ks.load(null);
      Key key = ks.getKey("FenbeVikKeyAlias", null);
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
    }
    else
    {
      // Below API 23 the keystore key is RSA, so the AES key comes from loadKey. Only this path
      // wipes storage on a key error here, while decrypt wipes storage on either path.
      cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

      try
      {
        cipher.init(Cipher.ENCRYPT_MODE, this.loadKey());
      }
      catch (InvalidKeyException | IOException e)
      {
        // Drop the unusable key together with the stored passwords before rethrowing
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("FenbeVikKeyAlias");
        ((Context) this.payload).getSharedPreferences("FenbeVikEncryptedPasswordsStorage", Context.MODE_PRIVATE).edit().clear().commit();
        throw e;
      }
    }

    encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));

    return Base64.encodeToString(encrypted, Base64.DEFAULT);
  }

  /**
   * Unwraps the AES key that generateKey stored: the Base64 preference value is decoded and
   * decrypted with RSA/PKCS1 using the keystore private key. It only applies below API 23, where
   * the alias holds a key pair, and it requires the wrapped key to be stored already.
   */
  public SecretKeySpec loadKey() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException
  {
    SharedPreferences preferences = ((Context) this.payload).getSharedPreferences("FenbeVikEncryptedPasswordsStorage", Context.MODE_PRIVATE);
    String key64 = preferences.getString("AppLockKey", null);
    byte[] encryptedKey = Base64.decode(key64, Base64.DEFAULT);
    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
    ks.load(null);

    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry("FenbeVikKeyAlias", null);
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
    cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
    CipherInputStream in = new CipherInputStream(new ByteArrayInputStream(encryptedKey), cipher);
    ArrayList<Byte> values = new ArrayList<Byte>();

    int nextByte;

    // Bytes are gathered one at a time because the stream gives no length up front; the 128-bit
    // key comes back as 16 bytes.
    while ((nextByte = in.read()) != -1)
      values.add((byte)nextByte);

    byte[] bytes = new byte[values.size()];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = values.get(i);

    SecretKeySpec secretKey = new SecretKeySpec(bytes, "AES");

    return secretKey;
  }

  public String decrypt(String cryptedString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    this.ensureKey();

    if (cryptedString == null)
      throw new IllegalArgumentException("Data to be decrypted must be non null");

    // The ciphertext must come from encrypt on the same API branch, since GCM and ECB outputs are
    // not interchangeable.
    byte[] bytes = Base64.decode(cryptedString, Base64.DEFAULT);
    Cipher cipher;
    byte[] decrypted;

    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        Key key = ks.getKey("FenbeVikKeyAlias", null);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
      }
      else
      {
        cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, this.loadKey());
      }
    }
    catch (InvalidKeyException | IOException e)
    {
      // Drop the unusable key together with the stored passwords before rethrowing
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      keyStore.deleteEntry("FenbeVikKeyAlias");
      ((Context) this.payload).getSharedPreferences("FenbeVikEncryptedPasswordsStorage", Context.MODE_PRIVATE).edit().clear().commit();
      throw e;
    }

    // With GCM, a changed ciphertext or a different key fails here with an exception instead of
    // returning altered text. This happens outside the catch, so storage is not cleared.
    decrypted = cipher.doFinal(bytes);

    return new String(decrypted, "UTF-8");
  }

  public void ensureKey() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException
  {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);

    // A missing alias only triggers generation; existing preference values are left as they are.
    if (!keyStore.containsAlias("FenbeVikKeyAlias"))
    {
      this.generateKey();
    }
    else
    {
      // The stored entry must be a secret key from API 23 on and a key pair below it; otherwise regenerate
      KeyStore.Entry entry = keyStore.getEntry("FenbeVikKeyAlias", null);
      boolean processed = false;
      if (!processed)
        processed = entry instanceof KeyStore.SecretKeyEntry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
      if (!processed)
        processed = entry instanceof KeyStore.PrivateKeyEntry && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

      if (!processed)
      {
        // Clearing the preferences first matters below API 23, because generateKey only wraps a
        // new AES key when none is stored.
        keyStore.deleteEntry("FenbeVikKeyAlias");
        ((Context) this.payload).getSharedPreferences("FenbeVikEncryptedPasswordsStorage", Context.MODE_PRIVATE).edit().clear().commit();
        this.generateKey();
      }
    }
  }

  public void generateKey() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      // From API 23 the AES key is generated inside the keystore for GCM without padding, and the
      // rest of the spec comes from KeySpecs.
      KeyGenParameterSpec spec = KeySpecs.withDefaults(KeySpecs.newBuilder()
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE))
          .build();
      keyGenerator.init(spec);
      keyGenerator.generateKey();
    }
    else
    {
      Calendar start = Calendar.getInstance();
      Calendar end = Calendar.getInstance();

      // The self-signed certificate for the key pair is valid from now for 30 years.
      end.add(Calendar.YEAR, 30);

      Context ctx = (Context) this.payload;

      KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx).setAlias("FenbeVikKeyAlias")
          .setSubject(new X500Principal("CN=AppKeyAlias")).setSerialNumber(BigInteger.TEN)
          .setStartDate(start.getTime()).setEndDate(end.getTime()).build();

      KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
      kpGenerator.initialize(spec);
      kpGenerator.generateKeyPair();

      SharedPreferences preferences = ctx.getSharedPreferences("FenbeVikEncryptedPasswordsStorage", Context.MODE_PRIVATE);
      String key64 = preferences.getString("AppLockKey", null);

      // An existing stored key is kept, so only a fresh or cleared preferences file gets a new
      // key.
      if (key64 == null)
      {
        // 128 / 8 gives a 16-byte AES key, wrapped with the certificate's public key so that only
        // the keystore private key can unwrap it in loadKey.
        byte[] keyBytes = new byte[128 / 8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyBytes);

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry("FenbeVikKeyAlias", null);
        Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
        cipherOutputStream.write(keyBytes);
        // Closing the stream completes the RSA operation; only then does outputStream hold the
        // wrapped key.
        cipherOutputStream.close();

        String encryptedKeyBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AppLockKey", encryptedKeyBase64);
        editor.commit();
      }
    }
  }

  public PasswordCipher(Object payload, int type)
  {
    this.type = type;
    this.payload = payload;
  }

  @Override
  public Object process(JSONObject schedule)
  {
    switch (this.type)
    {
      default:
        try
        {
          // Creates the schedule object when it is missing, then replaces its weekdays with the
          // payload array; the input object is edited in place and null is returned.
          if (!schedule.has("schedule"))
            schedule.put("schedule", new JSONObject());

          schedule.getJSONObject("schedule").put("weekdays", (JSONArray)this.payload);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        break;
      case 2:
        // Type 2 delegates the classification to the TimetableEditor held in payload.
        return ((TimetableEditor)this.payload).scheduleTypeOf(schedule);

      case 3:
        try
        {
          // Type 3 reads the payload-named field of the first from-to entry as seconds, so "90"
          // becomes a Date 90000 ms after the epoch. Any missing field or bad number returns null.
          JSONArray fromToArray = schedule.getJSONObject("schedule").getJSONArray("from-to");
          JSONObject element = fromToArray.getJSONObject(0);
          long date = Long.valueOf(element.getString((String)this.payload));

          return new Date(date * 1000);
        }
        catch (Exception e)
        {
          return null;
        }


    }

    return null;
  }

  /**
   * payload stays null here; the cipher paths that touch preferences or build the pre-23 key spec
   * cast it to Context.
   */
  public PasswordCipher()
  {
    this.type = 1;
  }
}
