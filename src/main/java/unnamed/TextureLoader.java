package unnamed;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

// Alias of com.badlogic.gdx.assets.loaders.TextureLoader (the photo views import it from unnamed).
public class TextureLoader extends com.badlogic.gdx.assets.loaders.TextureLoader {
    public TextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }
}
