package unnamed;

import com.badlogic.gdx.scenes.scene2d.Touchable;

// Alias of com.badlogic.gdx.scenes.scene2d.Touchable (an enum, so its constants are forwarded; as TouchMode).
public final class at0 {
    public static final Touchable enabled = Touchable.enabled;
    public static final Touchable disabled = Touchable.disabled;
    public static final Touchable childrenOnly = Touchable.childrenOnly;
}
