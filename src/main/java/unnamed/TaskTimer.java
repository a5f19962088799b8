package unnamed;

import com.badlogic.gdx.utils.Timer;

// Alias of com.badlogic.gdx.utils.Timer (instance(), Task and the static schedule(task, delay) are Timer's own).
public class TaskTimer extends Timer {
}
