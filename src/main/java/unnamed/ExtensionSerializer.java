package unnamed;

import java.io.IOException;

/**
 * Only j reads input, passing a_5 to hp0. i and k ignore it, and g returns null.
 */
public class ExtensionSerializer extends sd0<fe0> {

    public ExtensionSerializer(DecodeContext context, jd0 info) {
        super(context, info);
    }

    @Override
    public String g() {
        return null;
    }

    @Override
    public void i(DataReader in, ReadContext context) {
        // no-op
    }

    @Override
    public void j(DataReader in, ReadContext context) throws IOException {
        new hp0(in, context).b(a_5);
    }

    @Override
    public void k(DataReader in, ReadContext context, jd0 info) {
        // no-op
    }

    @Override
    public fe0 b() {
        return new fe0();
    }

}
