package unnamed;

import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;

// Alias of com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver (docs/names.tsv: AssetKeyResolver).
public class AssetKeyResolver extends LocalFileHandleResolver {
    /** An absolute path (a picture picked in the device storage) is read where it is: Android's local files would put it under the app's folder. */
    @Override
    public com.badlogic.gdx.files.FileHandle resolve(String fileName) {
        return fileName.startsWith("/") ? com.badlogic.gdx.Gdx.files.absolute(fileName) : super.resolve(fileName);
    }
}
