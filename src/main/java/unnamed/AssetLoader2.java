package unnamed;

abstract public class AssetLoader2<T, P extends AssetLoaderParameters<T>> extends AssetLoader<T, P>
{
    public AssetLoader2(FileHandleResolver fileHandleResolver)
    {
        super(fileHandleResolver);
    }

    /**
     * Builds the T for fileName from the resolved file handle and the loader's parameter.
     */
    abstract public T loadAsset(AssetManager assetManager, String fileName, FileHandle file, P parameter);
}
