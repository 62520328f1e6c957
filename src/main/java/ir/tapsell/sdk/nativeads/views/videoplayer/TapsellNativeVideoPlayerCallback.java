/*
 * Every method has an empty default, so a listener overrides only the events it needs. The player
 * passes itself as the first argument, which lets one callback serve several players.
 */
package ir.tapsell.sdk.nativeads.views.videoplayer;

/**
 * Hears a TapsellNativeVideoPlayer's events on the main thread; progress is a percentage of the
 * video's duration. Each event does nothing unless overridden.
 */
public interface TapsellNativeVideoPlayerCallback {
    default void onPrepared(TapsellNativeVideoPlayer player) {
    }

    default void onStart(TapsellNativeVideoPlayer player) {
    }

    default void onPause(TapsellNativeVideoPlayer player) {
    }

    default void onResume(TapsellNativeVideoPlayer player) {
    }

    default void onProgress(TapsellNativeVideoPlayer player, int progress) {
    }

    default void onComplete(TapsellNativeVideoPlayer player) {
    }

    /**
     * Playback errors arrive as an IOException that carries the media player's what and extra
     * codes.
     */
    default void onError(TapsellNativeVideoPlayer player, Exception error) {
    }

    default void onPlayPauseClick(TapsellNativeVideoPlayer player) {
    }
}
