package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/** A flags atlas looked up by country code: getFlag(code) is the atlas region of that name. */
public class FlagAtlas {
    public final TextureAtlas atlas;

    public FlagAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public TextureAtlas.AtlasRegion getFlag(String code) {
        return atlas.findRegion(code);
    }
}
