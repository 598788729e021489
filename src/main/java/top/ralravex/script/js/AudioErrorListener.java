/*
 * Forwards each MediaPlayer error callback to Audio.onPlaybackError and returns its result as the
 * handled flag.
 */
package top.ralravex.script.js;

import android.media.MediaPlayer;

public final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        return Audio.onPlaybackError(player, what, extra);
    }
}
