package unnamed;

public interface TextureFactory {

    GlTexture create(String assetRelativePath);

    class AssetTextureFactory implements TextureFactory {

        public final AssetStore assetManager;

        public AssetTextureFactory(AssetStore assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public GlTexture create(String assetRelativePath) {
            // The store must already know the path; this class loads nothing itself.
            return assetManager.get(assetRelativePath, GlTexture.class);
        }
    }

    class ConfiguredTextureFactory implements TextureFactory {

        public GlTexture.Filter minFilter;
        public GlTexture.Filter magFilter;
        public GlTexture.Wrap uWrap;
        public GlTexture.Wrap vWrap;
        public boolean mipmaps;

        /**
         * The defaults are linear min and mag filtering, repeat wrap on both axes, and no mipmaps.
         */
        public ConfiguredTextureFactory() {
            this.minFilter = magFilter = GlTexture.Filter.Linear;
            this.uWrap = vWrap = GlTexture.Wrap.Repeat;
            this.mipmaps = false;
        }

        @Override
        public GlTexture create(String asssetRelativePath) {
            // The public fields are read on every call, so changing them affects only textures
            // created afterwards. Each call makes a new texture that this factory does not keep.
            GlTexture texture = new GlTexture(GdxServices.sprites.internal(asssetRelativePath), mipmaps);
            texture.setFilter(minFilter, magFilter);
            texture.setWrap(uWrap, vWrap);
            return texture;
        }
    }
}
