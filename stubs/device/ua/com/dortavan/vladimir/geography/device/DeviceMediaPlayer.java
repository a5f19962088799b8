/*
 * Stands in for the device's media player (android.media.MediaPlayer) under Robolectric, registered
 * with "shadows=" in robolectric.properties. Robolectric's ShadowMediaPlayer posts a looping
 * player's next playback event twice at each loop's end (once from the restart in its completion
 * event, once more after that event ran), so the pending events double with every loop and, after
 * some twenty loops, the main looper never gets through a frame's tasks. As a device's player, this
 * one keeps a single pending post of each playback event: looped music plays on and frames go on.
 */
package ua.com.dortavan.vladimir.geography.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        getHandler().removeMessages(MEDIA_EVENT, event);
        super.postEventDelayed(event, delay);
    }
}
