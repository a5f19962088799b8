/*
 * Guesses how a byte array is encoded, either by trial decoding against a short list of charsets
 * or by matching fixed leading byte sequences.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class CharsetDetector {
    public static Charset guessCharset(byte[] bytes) {
        // Candidates are tried in this order; the middle entry is the JVM's default encoding
        // property.
        String[] decTypes = new String[]{"UTF-8", System.getProperty("file.encoding"), "ISO-8859-1"};
        int i = 0;

        while(i < decTypes.length) {
            Charset charset = Charset.forName(decTypes[i]);
            CharsetDecoder decoder = charset.newDecoder();

            try {
                // A fresh decoder throws on malformed or unmappable input, so only a clean decode
                // of every byte returns this charset.
                decoder.decode(ByteBuffer.wrap(bytes));
                return charset;
            } catch (CharacterCodingException e) {
                ++i;
            }
        }

        return null;
    }

    public static String detectEncodingByBom(byte[] bytes) {
        // Bytes 1 to 3 are masked with 255 and packed as (b1<<16)|(b2<<8)|b3 before comparing;
        // input that matches none of the sequences, or is too short, gives null.
        return bytes.length > 2 && bytes[0] == 27 && bytes[1] == 37 && bytes[2] == 71?"UTF-8":(bytes.length > 2 && bytes[0] == 27 && bytes[1] == 46 && bytes[2] == 65?"ISO-8859-1":(bytes.length > 4 && bytes[0] == 27 && (bytes[3] & 255 | (bytes[2] & 255) << 8 | (bytes[1] & 255) << 16) == 14844066 && bytes[4] == 65?"ISO-8859-1":null));
    }
}
