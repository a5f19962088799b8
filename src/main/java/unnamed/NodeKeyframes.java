package unnamed;

import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/** Stores the translation, scaling and rotation animation values for one node.
 */
public class NodeKeyframes {
	/**
	 * No list is created here, so all fields stay null until assigned.
	 */
	public String nodeName;
	public Array<NodeKeyframe<Vector3>> translationKeys;
	public Array<NodeKeyframe<Vector3>> scalingKeys;
	public Array<NodeKeyframe<Quaternion>> rotationKeys;
}
