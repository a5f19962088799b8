package unnamed;

import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

// Alias of com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart (docs/names.tsv: MeshAttribute).
public class MeshAttribute extends ModelNodePart {
}
