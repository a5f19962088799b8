package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener (docs/names.tsv: PanZoomListener).
public class PanZoomListener extends ActorGestureListener {
}
