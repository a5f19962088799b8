/*
 * Builds a DefaultTaskProcessor from the given context, queue and options and returns it as a
 * TaskProcessor.
 */
package unnamed;

import android.content.Context;

public abstract class PlayerFactory {
    public static TaskProcessor create(Context context, TaskQueue queue, TaskOptions options, TaskConfig taskConfig) {
        TaskProcessor player;
        player = new DefaultTaskProcessor(context, queue, options);

        return player;
    }

}
