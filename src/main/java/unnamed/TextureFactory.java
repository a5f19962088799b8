/*
 * Turns an asset path into a Texture in one of two ways. AssetTextureFactory returns the texture
 * an AssetManager already holds, while ConfiguredTextureFactory loads a new one and applies its
 * settings.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

public interface TextureFactory {

    Texture create(String assetRelativePath);

    class AssetTextureFactory implements TextureFactory {

        public final AssetManager assetManager;

        public AssetTextureFactory(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public Texture create(String assetRelativePath) {
            // AssetManager.get throws if the asset is not loaded yet. The texture stays owned by
            // the manager.
            return assetManager.get(assetRelativePath, Texture.class);
        }
    }

    class ConfiguredTextureFactory implements TextureFactory {

        public Texture.TextureFilter minFilter;
        public Texture.TextureFilter magFilter;
        public Texture.TextureWrap uWrap;
        public Texture.TextureWrap vWrap;
        public boolean mipmaps;

        public ConfiguredTextureFactory() {
            // Defaults to Linear filtering, Repeat wrapping and no mipmaps. Each create call reads
            // these fields afresh.
            this.minFilter = magFilter = Texture.TextureFilter.Linear;
            this.uWrap = vWrap = Texture.TextureWrap.Repeat;
            this.mipmaps = false;
        }

        @Override
        public Texture create(String asssetRelativePath) {
            // Each call loads a new Texture that the caller must dispose.
            Texture texture = new Texture(Gdx.files.internal(asssetRelativePath), mipmaps);
            texture.setFilter(minFilter, magFilter);
            texture.setWrap(uWrap, vWrap);
            return texture;
        }
    }
}
