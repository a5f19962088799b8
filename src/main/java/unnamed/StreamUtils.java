package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

  /**
   * Returns a byte array containing all the bytes from the provided {@link InputStream}.
   *
   * @throws IOException if an I/O error occurs reading from the input stream
   */
  public static byte[] readAllBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    int bytesRead;
    byte[] buffer = new byte[1024];
    // Reads 1024-byte chunks until end of stream (-1). Empty input gives an empty array, and the
    // stream is left open.
    while ((bytesRead = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
    }

    return out.toByteArray();
  }
}
