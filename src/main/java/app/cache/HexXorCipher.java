/*
 * Obscures request paths by XORing their bytes with one byte taken from a key string, then
 * hex-encoding the result. The same byte XORs response buffers back to plain text. The key byte is
 * the sum of the key's chars cut to 8 bits and is recomputed on each call, so encodePath and
 * xorInPlace match as long as the key is the same.
 */
package app.cache;

public class HexXorCipher implements PathCipher {

    private String key;

    public HexXorCipher(String key) {
        this.key = key;
    }

    @Override
    public String encodePath(String path) {
        // Bytes come from the platform default charset.
        byte[] buffer = path.getBytes();
        xorWithKey(key, buffer);
        // Each byte becomes two lowercase hex digits, so "ab" gives "/" followed by four hex
        // chars.
        return "/" + toHex(buffer);
    }

    @Override
    public void xorInPlace(byte[] bytes, int offset, int length) {
        applyKey(bytes, offset, length);
    }

    public void applyKey(byte[] bytes, int offset, int length) {
        byte key = keyChecksum(this.key);
        for (int i = offset; i < offset + length; ++i) {
            bytes[i] ^= key;
        }
    }

    private static final byte keyChecksum(String key) {
        byte sum = 0;
        for (int i = 0; i < key.length(); ++i) {
            // The sum wraps modulo 256 because byte arithmetic narrows; chars 200 and 100 add to
            // 300, which is stored as 44.
            sum += key.charAt(i);
        }
        return sum;
    }

    private static String toHex(byte[] buffer) {
        byte[] map = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        byte[] hexBytes = new byte[buffer.length * 2];
        for (int i = 0; i < buffer.length; ++i) {
            byte b = buffer[i];
            // Masking before the shift avoids sign extension: the byte -1 (0xFF) gives indices 15
            // and 15, which is "ff".
            hexBytes[i*2] = map[(b & 0xF0) >> 4];
            hexBytes[i*2+1] = map[b & 0x0F];
        }
        return new String(hexBytes);
    }

    private static void xorWithKey(String key, byte[] buffer) {
        byte sum = keyChecksum(key);
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] ^= sum;
        }
    }

}
