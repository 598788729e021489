/*
 * Plays one audio clip at a time for scripts through a single MediaPlayer. load resolves the
 * source string to a URL, a content URI or an absolute file path, prepares a new player
 * synchronously and replaces any previous one; play(String) runs load and then play. mediaPlayer
 * and currentSource are the shared state: a null player means nothing is loaded. The control
 * methods then return false, and the position and duration queries return -1. stop leaves the
 * player prepared at the start, so play can follow it.
 */
package top.ralravex.script.js;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import top.ralravex.script.func.ScriptUtils;

public class Audio {
    private final Context context;
    /**
     * Normalized form of the last source that loaded; null after release or a failed load.
     */
    private String currentSource;
    private MediaPlayer mediaPlayer;

    /**
     * Keeps volumes in 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; NaN fails both comparisons and
     * is returned unchanged.
     */
    private float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    private String normalizeSource(String source) {
        String resolvedSource = source.trim();
        // URLs and URIs with these schemes pass through untouched.
        if (resolvedSource.startsWith("http://") || resolvedSource.startsWith("https://")
                || resolvedSource.startsWith("file://") || resolvedSource.startsWith("content://")) {
            return resolvedSource;
        }
        if (resolvedSource.startsWith("project://")) {
            resolvedSource = resolvedSource.substring("project://".length());
        }
        File sourceFile = new File(resolvedSource);
        if (sourceFile.isAbsolute()) {
            return sourceFile.getAbsolutePath();
        }
        String basePath = ScriptUtils.getStorageDir();
        // Without a storage dir the relative path is returned as given.
        if (basePath == null || basePath.isEmpty()) {
            return resolvedSource;
        }
        return new File(basePath, resolvedSource).getAbsolutePath();
    }

    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
        } catch (Exception ignored) {
        }
        // A reset that throws is ignored, but release still runs and the field is cleared, so
        // later calls see no player.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void setDataSource(MediaPlayer player, String source) throws IOException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            player.setDataSource(source);
            return;
        }
        if (source.startsWith("file://") || source.startsWith("content://")) {
            player.setDataSource(context, Uri.parse(source));
            return;
        }
        File sourceFile = new File(source);
        // A path with no existing file is tried as a URI through the context; if that fails, the
        // exception ends up in load's catch.
        if (sourceFile.exists()) {
            player.setDataSource(sourceFile.getAbsolutePath());
        } else {
            player.setDataSource(context, Uri.parse(source));
        }
    }

    public Audio(Context context) {
        this.context = context;
    }

    public boolean canPlayInBackground() {
        return hasForegroundServicePermission();
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public String getCurrentSource() {
        return currentSource;
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getDuration();
    }

    public boolean hasForegroundServicePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLoaded() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private static boolean logPlaybackError(MediaPlayer mp, int what, int extra) {
        Log.e("Audio", "播放错误 what=" + what + ", extra=" + extra);
        return false;
    }

    public boolean load(String source) {
        // A blank source is rejected before releasePlayer, so the current clip stays loaded.
        if (source == null || source.trim().isEmpty()) {
            Log.e("Audio", "音频地址不能为空");
            return false;
        }
        // The old player is released first, so a failed load leaves nothing loaded.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setWakeMode(this.context.getApplicationContext(), 1);
        // The listener returns false, which tells MediaPlayer the error was not handled.
        player.setOnErrorListener(Audio::logPlaybackError);
        try {
            String normalizedSource = normalizeSource(source);
            setDataSource(player, normalizedSource);
            // prepare blocks until the source is ready, network sources included; the fields are
            // set only after it succeeds.
            player.prepare();
            mediaPlayer = player;
            currentSource = normalizedSource;
            return true;
        } catch (Exception e) {
            Log.e("Audio", "载入音频失败：" + e.getMessage(), e);
            player.release();
            mediaPlayer = null;
            currentSource = null;
            return false;
        }
    }

    public boolean pause() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return false;
        }
        mediaPlayer.pause();
        return true;
    }

    public boolean play() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return false;
        }
        try {
            // start throws IllegalStateException when the player is in a state that cannot start,
            // which is reported as false.
            player.start();
            return true;
        } catch (IllegalStateException e) {
            Log.e("Audio", "播放失败：" + e.getMessage(), e);
            return false;
        }
    }

    public boolean play(String source) {
        if (!load(source)) {
            return false;
        }
        return play();
    }

    public void release() {
        releasePlayer();
        currentSource = null;
    }

    public boolean seekTo(int positionInMs) {
        if (mediaPlayer == null) {
            return false;
        }
        // Negative positions are clamped, e.g. -500 seeks to 0.
        mediaPlayer.seekTo(Math.max(positionInMs, 0));
        return true;
    }

    public boolean setLooping(boolean enabled) {
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setLooping(enabled);
        return true;
    }

    public boolean setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setVolume(clamp01(leftVolume), clamp01(rightVolume));
        return true;
    }

    public boolean stop() {
        if (mediaPlayer == null) {
            return false;
        }
        try {
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before start, so stop re-prepares and
            // rewinds to 0, letting play restart from the beginning.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            return true;
        } catch (Exception e) {
            Log.e("Audio", "停止播放失败：" + e.getMessage(), e);
            return false;
        }
    }
}
