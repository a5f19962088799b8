/*
 * Abstract libGDX asset loader that passes its file resolver to the base class and adds one
 * abstract loadAsset step, where subclasses build the asset from the manager, file name, resolved
 * file handle and parameters.
 */
package unnamed;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.assets.loaders.AssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;

abstract public class AssetLoader2<T, P extends AssetLoaderParameters<T>> extends AssetLoader<T, P>
{
    public AssetLoader2(FileHandleResolver fileHandleResolver)
    {
        super(fileHandleResolver);
    }

    abstract public T loadAsset(AssetManager assetManager, String fileName, FileHandle file, P parameter);
}
