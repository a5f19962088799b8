package unnamed;

import java.io.IOException;

public class MessageDecoder {
    public static DecodeContext decode(DataSource dataSource) throws IOException, DecodeException {
        DecodeContext decodeContext = new DecodeContext();
        DecodeListener decodeListener = new DecodeListener(decodeContext, null);
        StreamDecoder streamDecoder = new StreamDecoder();
        streamDecoder.decodeInto(dataSource, decodeListener, 0);
        return decodeContext;
    }
}
