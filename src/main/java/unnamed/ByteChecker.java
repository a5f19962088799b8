/*
 * Subclasses scan a byte range; checkBytes passes only when process, started at count zero,
 * returns zero.
 */
package unnamed;

public abstract class ByteChecker {
  public abstract int process(int bytesRead, byte[] buffer, int offset, int length);

  public final boolean checkBytes(byte[] bytes, int offset, int length) {
    return process(0, bytes, offset, length) == 0;
  }
}
