/*
 * Decodes a compressed byte array into a DecodedValue and reports a size.
 */
package unnamed;

public interface ByteDecoder {

    int size();

    DecodedValue decode(byte[] compressed);
}
