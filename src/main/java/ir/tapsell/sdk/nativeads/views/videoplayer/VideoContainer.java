/*
 * Plain FrameLayout subclass that adds only a context constructor, so it lays out children as
 * FrameLayout does.
 */
package ir.tapsell.sdk.nativeads.views.videoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a native video ad's player is put in, inside the app's own container.
 */
public class VideoContainer extends FrameLayout {
    public VideoContainer(Context context) {
        super(context);
    }
}
