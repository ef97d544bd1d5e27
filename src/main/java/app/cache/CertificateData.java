/*
 * Keeps the HTTPS flag, two update timestamps and the SHA-256 fingerprints of the local and remote
 * certificates. It turns them into the JSON layout that ServerConfig writes and reads back, and it
 * has a static helper that makes a fingerprint string from a certificate.
 */
package app.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.encoding.HexTable;

/**
 * Holds the SHA-256 certificate fingerprints of the local and remote endpoints and the times that such data was updated.
 */
public final class CertificateData {
	public boolean httpsEnabled;
	public long localTimestamp;
	public long remoteTimestamp;

	public String localFingerprint;
	public String remoteFingerprint;

	/**
	 * Starts with HTTPS on and both timestamps at zero, and leaves both fingerprints null.
	 */
	public CertificateData() {
		httpsEnabled = true;
		localTimestamp = 0;
		remoteTimestamp = 0;
	}

	// Leaves every field at its default; the caller fills them in.
	public CertificateData(int unused) {
	}

	/**
	 * Digests the certificate's encoded form and writes each byte as two characters from
	 * HexTable.digits, high nibble first, so a 32-byte digest gives 64 characters; byte 0xA7 uses
	 * index 10, then index 7. Returns null if the certificate cannot be encoded.
	 */
	public static String sha256Fingerprint(Certificate c) {
		try {
			byte[] raw = c.getEncoded();
			String res = null;
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				byte[] digest = md.digest(raw);
				char[] chars = new char[digest.length << 1];
				char[] digits = HexTable.digits;
				int j = 0;
				for (byte aDigest : digest) {
					chars[j++] = digits[(aDigest & 0xf0) >>> 4];
					chars[j++] = digits[0xf & aDigest];
				}
				res = new String(chars);
			} catch (NoSuchAlgorithmException e1) {
				throw new IllegalArgumentException(e1);
			}
			return res;
		} catch (CertificateEncodingException ignored) {
		}
		return null;
	}

	/**
	 * The key names match the ones ServerConfig's JSON constructor reads.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("localHttpsEnabled", httpsEnabled);
		data.put("localTimestamp", localTimestamp);
		data.put("remoteTimestamp", remoteTimestamp);
		data.put("localSha256Fingerprint", localFingerprint);
		data.put("remoteSha256Fingerprint", remoteFingerprint);
		return data;
	}
}
