/*
 * Wraps the stream in a StreamReader, lets PcxReader extract into a new Metadata and returns it;
 * the stream is left open for the caller.
 */
package unnamed;

import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.pcx.PcxReader;

import java.io.InputStream;

public class StreamParser {
    public static Metadata parse(InputStream input) {
        Metadata decodeContext = new Metadata();
        PcxReader parser = new PcxReader();
        StreamReader streamSource = new StreamReader(input);
        parser.extract(streamSource, decodeContext);
        return decodeContext;
    }
}
