/*
 * Builds its child views in initPlayer, which must run before setSource, start or pause, since
 * those use the video view made there. setCallback may come at any time, and events that happen
 * while no callback is set are not reported. start and pause drive the VideoView and keep the
 * playing flag and the label in step. showPlaying(false) is the one place the progress ticks stop,
 * so pause, completion and error all end them.
 */
package ir.tapsell.sdk.nativeads.views.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

/**
 * A video view with a play/pause control. It reports its events to its callback, and the
 * progress every quarter second while playing.
 */
public class TapsellNativeVideoPlayer extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private TextView playPauseControl;
    private TapsellNativeVideoPlayerCallback callback;
    /**
     * What isPlaying reports; it follows start, pause, completion and error, not the VideoView's
     * own state.
     */
    private boolean playing = false;
    /**
     * Set by the first start and never cleared, so every later start, even after completion,
     * reports onResume.
     */
    private boolean started = false;

    /**
     * Reports the position as a whole percentage and then reschedules itself on the main looper.
     * For example, a position of 4500 ms in an 18000 ms video gives 4500 * 100 / 18000 = 25.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            int duration = getDuration();
            // Skipped while the duration is not positive, which avoids dividing by zero, but the
            // tick still reschedules. The position is widened to long before it is multiplied by
            // 100, so long videos cannot overflow an int.
            if (callback != null && duration > 0)
                callback.onProgress(TapsellNativeVideoPlayer.this, (int) (videoView.getCurrentPosition() * 100L / duration));
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public TapsellNativeVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Adds the video view, centred and filling the frame, then the play/pause label over its
     * bottom-start corner, drawn above the video. It also wires the label click and the media
     * callbacks.
     */
    public void initPlayer() {
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseControl = new TextView(getContext());
        playPauseControl.setTextColor(Color.WHITE);
        playPauseControl.setBackgroundColor(Color.argb(160, 0, 0, 0));
        playPauseControl.setPadding(24, 12, 24, 12);
        // showPlaying writes to playPauseControl, so the label must exist before this call; it
        // sets the first text to Play.
        showPlaying(false);
        addView(playPauseControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        playPauseControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onPlayPauseClick(TapsellNativeVideoPlayer.this);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (callback != null)
                    callback.onPrepared(TapsellNativeVideoPlayer.this);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                showPlaying(false);
                if (callback != null)
                    callback.onComplete(TapsellNativeVideoPlayer.this);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                showPlaying(false);
                if (callback != null)
                    callback.onError(TapsellNativeVideoPlayer.this, new IOException("Video playback error " + what + ", " + extra));
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called.
                return true;
            }
        });
    }

    public void setSource(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setCallback(TapsellNativeVideoPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * The first start reports onStart, a later one onResume.
     */
    public void start() {
        videoView.start();
        showPlaying(true);
        if (callback != null) {
            if (started)
                callback.onResume(this);
            else
                callback.onStart(this);
        }
        started = true;
        // Removing any pending tick first keeps a repeated start from running two tick chains at
        // once.
        handler.removeCallbacks(progressTick);
        // post runs the first tick on the next loop turn, so a progress report follows soon after
        // start.
        handler.post(progressTick);
    }

    public void pause() {
        videoView.pause();
        showPlaying(false);
        if (callback != null)
            callback.onPause(this);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * In milliseconds; -1 until the video is prepared.
     */
    public int getDuration() {
        return videoView.getDuration();
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        playPauseControl.setText(playing ? "Pause" : "Play");
        if (!playing)
            handler.removeCallbacks(progressTick);
    }
}
