/*
 * Contract for hex-obscuring request paths and XORing byte ranges in place.
 */
package app.cache;

public interface PathCipher {
    String encodePath(String path);
    void xorInPlace(byte[] bytes, int offset, int length);
}
