/*
 * Holds the frame type parameter and passes the frame duration, key frames and play mode unchanged
 * to Animation.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Array;

// Alias of com.badlogic.gdx.graphics.g2d.Animation.
public class FrameAnimation<T> extends Animation<T> {
    public FrameAnimation(float frameDuration, Array<? extends T> keyFrames, PlayMode playMode) {
        super(frameDuration, keyFrames, playMode);
    }
}
