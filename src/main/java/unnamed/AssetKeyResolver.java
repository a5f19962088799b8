package unnamed;

import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;

// Alias of com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver (MAPPING.tsv: AssetKeyResolver).
public class AssetKeyResolver extends LocalFileHandleResolver {
}
