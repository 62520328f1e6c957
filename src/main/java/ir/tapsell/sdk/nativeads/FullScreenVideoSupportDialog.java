/*
 * Follows the same retained-fragment flow as FullScreenVideoDialog on the androidx DialogFragment:
 * newInstance keeps the ad, and onCreateDialog passes a new player and the video URL to the shared
 * createDialog.
 */
package ir.tapsell.sdk.nativeads;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.network.model.response.NativeAdData;

/**
 * FullScreenVideoDialog for a FragmentActivity's support fragment manager.
 */
public class FullScreenVideoSupportDialog extends DialogFragment {
    private NativeAdData ad;

    public static FullScreenVideoSupportDialog newInstance(NativeAdData ad) {
        FullScreenVideoSupportDialog dialog = new FullScreenVideoSupportDialog();
        dialog.ad = ad;
        // Kept across the activity's configuration changes, so the ad is still there.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached, where getActivity would give
        // null.
        return FullScreenVideoDialog.createDialog(requireActivity(), new TapsellNativeVideoPlayer(requireActivity()), ad.getAdContent().getVideoUrl());
    }
}
