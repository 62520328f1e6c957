/*
 * Two playback switches, both false until set: whether the video starts by itself, and whether a
 * click opens it full screen. Nothing here acts on them.
 */
package ir.tapsell.sdk.nativeads;

/**
 * How a native video ad plays in the app's views.
 */
public class NativeVideoOptions {
    private boolean autoStartVideo;
    private boolean fullScreenOnClick;

    public boolean isAutoStartVideo() {
        return autoStartVideo;
    }

    public void setAutoStartVideo(boolean autoStartVideo) {
        this.autoStartVideo = autoStartVideo;
    }

    public boolean isFullScreenOnClick() {
        return fullScreenOnClick;
    }

    public void setFullScreenOnClick(boolean fullScreenOnClick) {
        this.fullScreenOnClick = fullScreenOnClick;
    }
}
