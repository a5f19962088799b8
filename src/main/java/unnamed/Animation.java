package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ArrayReflection;

/** Picks key frames by elapsed state time according to a play mode.
 * @param <T> the key frame type */
public class Animation<T> {
	public enum PlayMode {
		NORMAL, REVERSED,
		LOOP, LOOP_REVERSED,
		LOOP_PINGPONG, LOOP_RANDOM
	}

	public T[] keyFrames;
	public float frameDuration;
	public float animationDuration;
	public int lastIndex;
	public float stateTime;
	public PlayMode playMode = PlayMode.NORMAL;

	/** Constructor, storing the frame duration and key frames.
	 * @param frameDuration the time between frames.
	 * @param keyframes the frames. */
	public Animation(float frameDuration, ObjectList<? extends T> keyframes) {
		// Must be set before setKeyFrames, which multiplies by it to compute animationDuration.
		this.frameDuration = frameDuration;
		//noinspection unchecked
		T[] kf = (T[]) ArrayReflection.newInstance(keyframes.items.getClass().getComponentType(), keyframes.size);
		for (int i = 0, n = keyframes.size; i < n; i++) {
			kf[i] = keyframes.get(i);
		}
		setKeyFrames(kf);
	}

	/** Constructor, storing the frame duration, key frames and play mode. */
	public Animation(float frameDuration, ObjectList<? extends T> keyFrames, PlayMode playMode) {
		this(frameDuration, keyFrames);
		setPlayMode(playMode);
	}

	/** The same, for frames handed in as a plain Array (TextureAtlas.findRegions in the race screens). */
	public Animation(float frameDuration, Array<? extends T> keyFrames, PlayMode playMode) {
		this(frameDuration, new ObjectList<T>(keyFrames));
		setPlayMode(playMode);
	}

	/** Returns the frame for the given state time and the current play mode. This method is a convenience method for
	 * {@link #getFrameIndex(float)}. */
	public T getKeyFrameAt(float stateTime) {
		int frameNumber = getFrameIndex(stateTime);
		return keyFrames[frameNumber];
	}

	/** Returns a frame based on the state time. The looping flag overrides the play mode for this call only.
	 * @param looping whether the animation is looping or not
	 * @return the frame for the given state time. */
	public T getKeyFrame(float stateTime, boolean looping) {
		// we set the play mode by overriding the previous mode based on looping
		// parameter value
		PlayMode oldPlayMode = playMode;
		// When looping is requested, the one-shot modes are swapped for their looping counterparts
		// for this call only.
		if (looping && (playMode == PlayMode.NORMAL || playMode == PlayMode.REVERSED)) {
			if (playMode == PlayMode.NORMAL)
				playMode = PlayMode.LOOP;
			else
				playMode = PlayMode.LOOP_REVERSED;
		} else if (!looping && !(playMode == PlayMode.NORMAL || playMode == PlayMode.REVERSED)) {
			if (playMode == PlayMode.LOOP_REVERSED)
				playMode = PlayMode.REVERSED;
			else
				playMode = PlayMode.LOOP;
		}

		T frame = getKeyFrameAt(stateTime);
		// The mode is restored, but getFrameIndex has already updated lastIndex and stateTime.
		playMode = oldPlayMode;
		return frame;
	}

	/** Returns the frame index for the given state time under the current play mode.
	 * @return the index into the key frames */
	public int getFrameIndex(float stateTime) {
		// A single frame returns early. This also keeps the ping-pong modulus below (2*1-2 = 0)
		// from dividing by zero.
		if (keyFrames.length == 1) {
			return 0;
		}
		// Whole frames elapsed, e.g. stateTime 0.35 with frameDuration 0.1 gives 3.
		int frameNumber = (int) (stateTime / frameDuration);
		switch (playMode) {
			case NORMAL:
				frameNumber = Math.min(keyFrames.length - 1, frameNumber);
				break;
			case LOOP:
				frameNumber = frameNumber % keyFrames.length;
				break;
			case LOOP_PINGPONG:
				// The period 2n-2 plays each end frame once per cycle. With 4 frames the sequence
				// is 0,1,2,3,2,1 and repeats; index 4 maps to 2 and 5 maps to 1.
				frameNumber = frameNumber % ((keyFrames.length * 2) - 2);
				if (frameNumber >= keyFrames.length) frameNumber = keyFrames.length - 2 - (frameNumber - keyFrames.length);
				break;
			case LOOP_RANDOM:
				// A new random frame is chosen only when the time slot differs from the previous
				// call's. Otherwise the last frame is kept.
				int lastFrameNumber = (int) (this.stateTime / frameDuration);
				if (lastFrameNumber != frameNumber) {
					frameNumber = MathUtils.random(keyFrames.length - 1);
				} else {
					frameNumber = lastIndex;
				}
				break;
			case REVERSED:
				// Counts down from the last frame and then stays on frame 0.
				frameNumber = Math.max(keyFrames.length - frameNumber - 1, 0);
				break;
			case LOOP_REVERSED:
				frameNumber = frameNumber % keyFrames.length;
				// For 4 frames, frameNumber 5 becomes 5 % 4 = 1 and then 4 - 1 - 1 = 2.
				frameNumber = keyFrames.length - frameNumber - 1;
				break;
		}

		// Recorded for LOOP_RANDOM, which compares against the previous call.
		lastIndex = frameNumber;
		this.stateTime = stateTime;

		return frameNumber;
	}

	/** Sets the keyframes for the animation. */
	public void setKeyFrames(T... keyFrames) {
		this.keyFrames = keyFrames;
		// animationDuration is recomputed only here. Changing frameDuration later leaves it
		// unchanged.
		this.animationDuration = keyFrames.length * frameDuration;
	}

	/** Sets the current play mode. */
	public void setPlayMode(PlayMode playMode) {
		this.playMode = playMode;
	}
}
