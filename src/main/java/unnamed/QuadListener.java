package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener (docs/names.tsv: QuadListener).
public class QuadListener extends ActorGestureListener {
}
