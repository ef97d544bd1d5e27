package net.digest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class EncodingTest {

    @Test
    public void base64RoundTripsAndReadsUnpaddedInput() {
        assertEquals("TWFu", Encoding.base64EncodeBytes("Man".getBytes()));
        assertEquals("TQ==", Encoding.base64EncodeBytes("M".getBytes()));
        assertArrayEquals("Ma".getBytes(), Encoding.base64Decode("TWE"));
        assertEquals("dXNlcjpwYXNz", Encoding.base64EncodeUtf8("user:pass"));
    }

    @Test
    public void namesTravelAsBase64OfUtf16() {
        String encoded = Encoding.base64EncodeUtf16("Tür 1");
        assertEquals("Tür 1", Encoding.decodeBase64Utf16(encoded));
        assertEquals("not base64!", Encoding.decodeBase64Utf16("not base64!"));
    }

    @Test
    public void hexAndLookups() {
        assertEquals("00FFB1", Encoding.toHex(new byte[] {0, -1, (byte) 0xB1}));
        assertEquals((byte) 0xB1, Encoding.hexDecode("b1")[0]);
        assertEquals("BCDEF0", Encoding.toHexPadded(0x1ABCDEF0, 6));
        assertEquals("2", Encoding.mapLookup(new String[] {"a", "b"}, new String[] {"1", "2"}, "b"));
        assertEquals("a+b%26c", Encoding.urlEncode("a b&c"));
        assertEquals("x, y", Encoding.joinList(Arrays.asList("x", "y")));
    }

    @Test
    public void digestResponseMatchesRfc2617() throws Exception {
        DigestAuth digest = new DigestAuth();
        digest.method = 1;
        digest.algorithm = 2;
        digest.username = "Mufasa";
        digest.password = "Circle Of Life";
        digest.realm = "testrealm@host.com";
        digest.nonce = "dcd98b7102dd2f0e8b11d0f600bfb0c093";
        digest.uri = "/dir/index.html";
        digest.qop = "auth";
        digest.cnonce = "0a4f113b";
        assertEquals("6629fae49393a05397450978507c4ef1", digest.calculateResponse());
    }
}
