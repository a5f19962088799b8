package unnamed;

import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;

// Alias of com.badlogic.gdx.graphics.g3d.model.data.ModelNode (the outline nodes the ext loaders add).
public class Bone extends ModelNode {
}
