package unnamed;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/** Stores the translation, scaling and rotation animation values for one node.
 */
public class NodeKeyframes {
	/**
	 * No list is created here, so all fields stay null until assigned.
	 */
	public String nodeName;
	public ObjectList<Keyframe<Vector3>> translationKeys;
	public ObjectList<Keyframe<Vector3>> scalingKeys;
	public ObjectList<Keyframe<Quaternion>> rotationKeys;
}
