package unnamed;

import java.io.InputStream;

public class StreamParser {
    /**
     * Each call uses a new parser and context, so calls share no state.
     */
    public static DecodeContext parse(InputStream input) {
        DecodeContext decodeContext = new DecodeContext();
        ParserCore parser = new ParserCore();
        StreamSource streamSource = new StreamSource(input);
        parser.b(streamSource, decodeContext);
        return decodeContext;
    }
}
