package app.installation;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

/** Generates base64-encoded 128bit id matching the regular expression [cdef][-_a-zA-Z0-9]{21} */
public final class FidGenerator {

  /**
   * Written as binary strings; both values fit in a signed byte, so parseByte does not overflow.
   */
  public static final byte FID_HEADER_BITS = Byte.parseByte("01110000", 2);
  public static final byte LOW_NIBBLE_MASK = Byte.parseByte("00001111", 2);

  /**
   * Generates 128bit id/UUID, which is base64url-encoded without padding. The leading nibble of the
   * first byte is replaced by "0111".
   *
   * @return 22-character url-safe (modified base64) String with regex "/^[cdef][-_a-zA-Z0-9]{21}$/"
   */
  public static String generateFid() {
    // random UUID generation
    UUID fidUuid = UUID.randomUUID();
    // One spare byte makes 136 bits, so the base64 output has 23 characters before it is cut to
    // 22.
    ByteBuffer buffer = ByteBuffer.wrap(new byte[17]);
    buffer.putLong(fidUuid.getMostSignificantBits());
    buffer.putLong(fidUuid.getLeastSignificantBits());
    byte[] fidBytes = buffer.array();
    // The spare byte copies the original first byte before its high nibble is overwritten.
    fidBytes[16] = fidBytes[0];

    // compute FID
    fidBytes[0] = (byte) (FID_HEADER_BITS | (fidBytes[0] & LOW_NIBBLE_MASK));

    // base64 encode
    String fid = new String(Base64.encode(fidBytes, 11), Charset.defaultCharset());
    // The first 22 characters cover bits 0 to 131, which includes all 128 bits of the fixed-header
    // id.
    return fid.substring(0, 22);
  }
}
