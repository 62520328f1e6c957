/*
 * newInstance stores the ad in a retained fragment. When the fragment manager asks for the dialog,
 * onCreateDialog builds a new player and passes it, with the ad's video URL, to the static
 * createDialog. The support-library variant reuses the same createDialog.
 */
package ir.tapsell.sdk.nativeads;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.network.model.response.NativeAdData;

/**
 * Plays a native video ad full screen until it is closed.
 */
public class FullScreenVideoDialog extends DialogFragment {
    private NativeAdData ad;

    public static FullScreenVideoDialog newInstance(NativeAdData ad) {
        FullScreenVideoDialog dialog = new FullScreenVideoDialog();
        dialog.ad = ad;
        // Kept across the activity's configuration changes, so the ad is still there.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each call builds a new player, so a dialog created again plays the video from its start.
        return createDialog(getActivity(), new TapsellNativeVideoPlayer(getActivity()), ad.getAdContent().getVideoUrl());
    }

    /**
     * A full-screen dialog whose content is the player, set up and started on the video.
     */
    public static Dialog createDialog(Context context, TapsellNativeVideoPlayer player, String videoUrl) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // initPlayer creates the video view that setSource and start use, so it must come first.
        player.initPlayer();
        player.setSource(Uri.parse(videoUrl));
        dialog.setContentView(player);
        player.start();
        return dialog;
    }
}
