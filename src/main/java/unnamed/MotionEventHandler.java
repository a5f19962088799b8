/*
 * Converts generic pointer events into pooled InputQueue entries. Hover moves become type 4 and
 * scroll becomes type 3, and they are added while the queue's lock is held. lastX and lastY drop
 * hover events that repeat the previous position.
 */
package unnamed;

import android.view.MotionEvent;

public class MotionEventHandler {
    public int lastX = 0;
    public int lastY = 0;

    public boolean onGenericMotion(MotionEvent event, InputQueue input) {
        // 2: pointer source class
        if ((event.getSource() & 2) != 0) {
            // The mask keeps the action code and drops the pointer-index bits.
            int action = event.getAction() & 255;
            long timeStamp = System.nanoTime();
            synchronized(input) {
                // 7: hover move, 8: scroll
                if (action != 7) {
                    if (action == 8) {
                        // axis 9: vertical scroll, axis 10: horizontal scroll
                        float axisValue = event.getAxisValue(9);
                        // The sign is inverted and reduced to -1, 0 or 1, so an axis value of 2.5
                        // gives -1.
                        int scrollY = (int)(-Math.signum(axisValue));
                        axisValue = event.getAxisValue(10);
                        int scrollX = (int)(-Math.signum(axisValue));
                        this.enqueueMotion(input, 3, 0, 0, scrollX, scrollY, timeStamp);
                    }
                } else {
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    // Only a changed position is queued, so repeated hover events at the same
                    // pixel add nothing.
                    if (x != this.lastX || y != this.lastY) {
                        this.enqueueMotion(input, 4, x, y, 0, 0, timeStamp);
                        this.lastX = x;
                        this.lastY = y;
                    }
                }
            }

            GameHolder.preferences.d0().j();
            // Every pointer-class event is consumed, including actions that queue nothing.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a reused entry from the queue's pool, fills it and appends it. Callers hold the lock
     * on input, as onGenericMotion does.
     */
    public final void enqueueMotion(InputQueue input, int type, int x, int y, int scrollX, int scrollY, long timeStamp) {
        InputQueue.Impl motion = input.b_4.obtain();
        motion.a_5 = timeStamp;
        motion.b = x;
        motion.c = y;
        motion.a = type;
        motion.d = scrollX;
        motion.e = scrollY;
        input.c_3.add(motion);
    }
}
