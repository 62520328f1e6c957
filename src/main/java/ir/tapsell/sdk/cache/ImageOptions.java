/*
 * Holds one quality preset and turns it into fresh BitmapFactory decoding options on each
 * toBitmapOptions call, using the preset set most recently.
 */
package ir.tapsell.sdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * How ImageLoader decodes an image: DEFAULT in 16-bit colour, HIGHEST_CONFIG_LOW_MEMORY in full
 * colour with alpha at half the width and height.
 */
public class ImageOptions {
    public enum QualityPreset {
        DEFAULT,
        HIGHEST_CONFIG_LOW_MEMORY
    }

    private QualityPreset qualityPreset = QualityPreset.DEFAULT;

    public void setQualityPreset(QualityPreset qualityPreset) {
        this.qualityPreset = qualityPreset;
    }

    BitmapFactory.Options toBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (qualityPreset == QualityPreset.HIGHEST_CONFIG_LOW_MEMORY) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 decodes every second pixel in each direction, so a 1000x800 image
            // comes out 500x400, with a quarter of the pixels.
            options.inSampleSize = 2;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return options;
    }
}
