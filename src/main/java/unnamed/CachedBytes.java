/*
 * Certificate whose byte encoding is held only through a weak reference, so the garbage collector
 * may drop it and getCertificateBytes then rebuilds it with computeBytes on the next request.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class CachedBytes extends SignatureCertificate {
  /**
   * Shared placeholder with no referent, so the first getCertificateBytes call on every instance
   * computes the bytes.
   */
  public static final WeakReference<byte[]> EMPTY = new WeakReference(null);

  public WeakReference<byte[]> cache;

  public CachedBytes(byte[] certificateBytes) {
    super(certificateBytes);
    this.cache = EMPTY;
  }

  @Override
  public final byte[] getCertificateBytes() {
    synchronized (this) {
      byte[] bytes = cache.get();
      if (bytes == null) {
        bytes = computeBytes();
        cache = new WeakReference(bytes);
      }
      return bytes;
    }
  }

  // Builds the bytes again whenever the cached copy has been cleared.
  public abstract byte[] computeBytes();
}
