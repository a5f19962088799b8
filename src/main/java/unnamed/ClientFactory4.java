package unnamed;

import android.content.Context;

public class ClientFactory4 {
    public static Client create(Context context) {
        // Uses Config.DEFAULT when no config is given.
        return create(context, Config.DEFAULT);
    }

    public static Client create(Context context, Config config) {
        return new ClientImpl(context, config);
    }
}
