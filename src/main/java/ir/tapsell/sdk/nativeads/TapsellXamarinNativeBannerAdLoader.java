/*
 * Binds native banner ads to caller-supplied views. requestNativeBannerAd wraps a filled ad and
 * keeps it in a static map under its id string; fillNativeBannerAd later takes it out by that id
 * and binds its title, description, images and call-to-action to the given views. Binding runs on
 * the main thread through a shared Handler. Visibility tracking polls a reference view every 200
 * ms and reports the impression once the view has stayed on screen for 2000 ms without a break;
 * scroll events restart the count after the view goes off screen. Flags on the wrapper ensure each
 * ad sends its fill, visible and impression reports at most once.
 */
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.cache.ImageLoader;
import ir.tapsell.sdk.cache.ImageOptions;
import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.network.model.nativead.NativeAd;
import ir.tapsell.sdk.network.remote.TrackingSender;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapsellXamarinNativeBannerAdLoader implements NoProguard {
    private final NativeBannerAdWrapper adWrapper;
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * The view whose on-screen position decides visibility. It is chosen in the posted binding and
     * stays null until that runs.
     */
    private View referenceView = null;
    /**
     * Screen size in pixels, read on the first onScreen check that gets past the edge tests and
     * kept afterwards.
     */
    private int screenW = 0;
    private int screenH = 0;

    /**
     * Posts to the main looper, so view binding and the visibility polling run on the UI thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ads wait here from onRequestFilled until fillNativeBannerAd takes them out, so an id is
     * present only between those two calls.
     */
    public final static Map<String, NativeBannerAdWrapper> cachedAds = Collections.synchronizedMap(new HashMap<String, NativeBannerAdWrapper>());

    public TapsellXamarinNativeBannerAdLoader(Context context, NativeBannerAdWrapper adWrapper) {
        this.adWrapper = adWrapper;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Adds timeToAdd to the unbroken on-screen time and re-posts itself every 200 ms while the
     * view stays visible. Starting from fillAd's call with 0, the calls see 0, 200, ... 2000 ms,
     * so the impression goes out on the eleventh call. Going off screen resets the time to 0 and
     * clears counting, so a later scroll can start a fresh count.
     */
    private void countMillisecondsOnScreen(final long timeToAdd) {
        if (adWrapper == null || adWrapper.getAd() == null)
            return;
        final long showTime = adWrapper.getMillisecondsOnScreen() + timeToAdd;
        if (referenceView != null && onScreen(referenceView)) {
            if (!adWrapper.isVisibleReported()) {
                adWrapper.setVisibleReported(true);
                adWrapper.getAd().reportVisible(context);
            }
            // At 2000 ms the polling stops: no runnable is posted and counting is cleared, while
            // the impression flag keeps the scroll listener from starting it again.
            if (showTime >= 2000) {
                if (!adWrapper.isImpressionReported() && adWrapper.getAd() != null) {
                    adWrapper.setImpressionReported(true);
                    adWrapper.setCounting(false);
                    adWrapper.getAd().reportImpression(context, null);
                }
            } else {
                adWrapper.setMillisecondsOnScreen(showTime);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            countMillisecondsOnScreen(200);
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                }, 200);
            }
        } else {
            adWrapper.setMillisecondsOnScreen(0L);
            adWrapper.setCounting(false);
        }
    }

    public static void fillNativeBannerAd(final Context context, String adID, TextView title, TextView subTitle, ImageView icon, ImageView banner, TextView ctaBtn, TextView adLabel, ViewGroup adsContainer) {
        // The entry is removed after filling, so each id can be bound once. A second call finds no
        // wrapper, and the posted binding throws IllegalArgumentException on the main thread.
        NativeBannerAdWrapper adWrapper = cachedAds.get(adID);
        TapsellXamarinNativeBannerAdLoader tapsellNativeBannerAdLoader = new TapsellXamarinNativeBannerAdLoader(context, adWrapper);
        tapsellNativeBannerAdLoader.fillAd(title, subTitle, icon, banner, ctaBtn, adLabel, adsContainer);
        cachedAds.remove(adID);
    }

    /**
     * The view counts as on screen when it is shown, is not wholly left of or above the screen,
     * and its top-left corner is not past the right or bottom edge. For example, x = -50 with
     * width 40 gives -10 < 0, so the view is off screen.
     */
    private boolean onScreen(View referenceView) {
        if (!referenceView.isShown())
            return false;
        int[] location = {-1, -1};
        referenceView.getLocationOnScreen(location);
        if (location[0] + referenceView.getWidth() < 0)
            return false;
        if (location[1] + referenceView.getHeight() < 0)
            return false;
        if (screenW == 0 || screenH == 0) {
            if (context == null)
                return false;
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // API levels above HONEYCOMB_MR2 use Display.getSize; older levels read getWidth and
            // getHeight.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenW = size.x;
                screenH = size.y;
            } else {
                screenW = display.getWidth();
                screenH = display.getHeight();
            }
        }
        return location[0] <= screenW && location[1] <= screenH;
    }

    /**
     * The listener receives the ad id string that fillNativeBannerAd needs; the other outcomes are
     * passed straight through.
     */
    public static void requestNativeBannerAd(Context context, String zoneId, final TapsellXamarinNativeBannerAdLoadListener listener) {
        TapsellNativeManager.getNativeBannerAd(context, zoneId, new NativeBannerListener() {
            @Override
            public void onRequestFilled(NativeAd nativeAd) {
                NativeBannerAdWrapper nativeBannerAdWrapper = new NativeBannerAdWrapper();
                nativeBannerAdWrapper.setAd(nativeAd);
                // The ad is stored before the listener is told, so a fill called from within
                // onRequestFilled already finds it.
                TapsellXamarinNativeBannerAdLoader.cachedAds.put(nativeAd.getId().toString(), nativeBannerAdWrapper);
                listener.onRequestFilled(nativeAd.getId().toString());
            }

            @Override
            public void onNoAdAvailable() {
                listener.onNoAdAvailable();
            }


            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void fillAd(final TextView titleView, final TextView bodyView, final ImageView iconImage, final ImageView bannerImage, final TextView ctaView, final TextView adLabelView, final ViewGroup container) {
        // Runs on the calling thread before the post, so the fill report is sent even if the
        // binding then fails its checks.
        if (adWrapper != null && adWrapper.getAd() != null && !adWrapper.isFillReported()) {
            adWrapper.setFillReported(true);
            adWrapper.getAd().reportFill(context);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adWrapper == null || adWrapper.getAd() == null)
                    throw new IllegalArgumentException("Null ad passed to show as native banner.");
                if (titleView == null)
                    throw new IllegalArgumentException("Banner ad must contain a Label as title.");
                // The reference view is the ad label if given, then the container, then the title.
                if (adLabelView != null)
                    referenceView = adLabelView;
                else if (container != null)
                    referenceView = container;
                else
                    referenceView = titleView;
                final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (referenceView == null)
                            return;
                        // A count starts only when none is running and no impression has been
                        // sent, so scrolling does not stack extra polling chains.
                        if (onScreen(referenceView) && !adWrapper.isCounting() && !adWrapper.isImpressionReported()) {
                            if (!adWrapper.isVisibleReported()) {
                                adWrapper.setVisibleReported(true);
                                if (adWrapper.getAd() != null) {
                                    adWrapper.getAd().reportVisible(context);
                                }
                            }
                            adWrapper.setCounting(true);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        countMillisecondsOnScreen(200);

                                    } catch (Throwable e) {
                                        Logger.logException(e);
                                    }
                                }
                            }, 200);
                        }
                    }
                };
                referenceView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                // The listener is taken off the window when the reference view leaves it and put
                // back, once, when the view returns.
                referenceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                        v.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    }
                });
                // Counting starts at once with 0 ms, so a view already on screen begins its 2000
                // ms without waiting for a scroll.
                adWrapper.setCounting(true);
                countMillisecondsOnScreen(0);
                if (adLabelView != null) {
                    adLabelView.setVisibility(View.VISIBLE);
                    // The ad label is made visible and given a fixed text.
                    adLabelView.setText("\u0622\u06af\u0647\u06cc");
                }
                // A click sends every click-tracking URL, counts as an impression if none was
                // reported yet, and opens the creative's click URL with an ACTION_VIEW intent.
                View.OnClickListener onCtaClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adWrapper.getAd() != null) {

                            if (adWrapper.getAd().getCreative() != null && adWrapper.getAd().getCreative().getClickTrackingUrls() != null) {
                                for (int i = 0; i < adWrapper.getAd().getCreative().getClickTrackingUrls().size(); i++) {
                                    TrackingSender.send(context, adWrapper.getAd().getCreative().getClickTrackingUrls().get(i));
                                }
                            }
                            // A click before the 2000 ms threshold still reports one impression,
                            // and the flag keeps the polling from sending another.
                            if (!adWrapper.isImpressionReported() && adWrapper.getAd() != null) {
                                adWrapper.setImpressionReported(true);
                                adWrapper.getAd().reportImpression(context, null);
                            }
                            String url = adWrapper.getAd().getCreative().getClickUrl();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(browserIntent);
                        }
                    }
                };
                // The call-to-action view takes the click and gets the creative's button text;
                // otherwise the whole container is clickable. One of the two is required.
                if (ctaView != null) {
                    ctaView.setText(adWrapper.getAd().getCreative().getCallToActionText());
                    ctaView.setOnClickListener(onCtaClickListener);
                } else if (container != null) {
                    container.setOnClickListener(onCtaClickListener);
                } else {
                    throw new IllegalArgumentException("Banner ad view must contain a TextView/Button as call-to-action button or a Panel as ad container for handling clicks.");
                }
                titleView.setText(adWrapper.getAd().getTitle());
                if (bannerImage != null) {
                    ImageOptions options = new ImageOptions();
                    imageLoader.loadImage(adWrapper.getAd().getBannerUrl(), bannerImage, null, null, options);

                }
                if (iconImage != null) {
                    String logoURL = adWrapper.getAd().getCreative().getLogoUrl();
                    // Falls back to the icon URL when the creative has no logo URL.
                    if (logoURL == null)
                        logoURL = adWrapper.getAd().getCreative().getIconUrl();
                    ImageOptions options = new ImageOptions();
                    options.setQualityPreset(ImageOptions.QualityPreset.HIGHEST_CONFIG_LOW_MEMORY);
                    imageLoader.loadImage(logoURL, iconImage, null, null, options);
                }
                if (bodyView != null) {
                    // The description is parsed as HTML, so markup in it is shown as styled text.
                    bodyView.setText(Html.fromHtml(adWrapper.getAd().getDescription()));
                }
            }
        });
    }
}
