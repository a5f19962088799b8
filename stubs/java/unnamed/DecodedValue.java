// Stand-in for DecodedValue, the result type of ByteDecoder (a fragment of an unidentified library
// the app bundled, served by no registry). No member of it is called.
package unnamed;

public class DecodedValue {
}
