package unnamed;

import com.badlogic.gdx.graphics.g3d.ModelBatch;

// Alias of com.badlogic.gdx.graphics.g3d.ModelBatch.
public class ModelRenderer extends ModelBatch {
}
