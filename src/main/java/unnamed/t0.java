package unnamed;

import java.io.IOException;
import java.util.Collections;

/**
 * Reader for Adobe JPEG segments.
 */
public class t0 implements bx
{
    @Override
    public Iterable<dx> a()
    {
        // Only APPE segments are passed to b.
        return Collections.singletonList(dx.APPE);
    }

    @Override
    public void b(Iterable<byte[]> segments, j20 context, dx variableKey)
    {
        for (byte[] segment : segments) {
            // Only segments exactly 12 bytes long that start with "Adobe", in any case, are
            // parsed.
            if (segment.length != 12 || !"Adobe".equalsIgnoreCase(new String(segment, 0, 5))) {
                continue;
            }
            c(new xl0(segment), context);
        }
    }

    public void c(yl0 reader, j20 context)
    {
        eh directory = new s0();
        // The directory is added to the context before parsing, so a bad header or read failure
        // still leaves it there with its error.
        context.a(directory);
        try {
            reader.u(false);
            String header = reader.n(5);
            // This check is case-sensitive, so a segment starting "ADOBE" passes the filter in b
            // but is recorded here as invalid.
            if (!header.equals("Adobe")){
                directory.a("Invalid Adobe JPEG data header.");
                return;
            }
            // Values are read in order into tags 0 to 3.
            directory.L(0, reader.r());
            directory.L(1, reader.r());
            directory.L(2, reader.r());
            directory.L(3, reader.i());
        } catch (IOException ex) {
            directory.a("IO exception processing data: " + ex.getMessage());
        }
    }
}
