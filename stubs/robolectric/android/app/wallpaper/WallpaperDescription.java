// Stand-in for android.app.wallpaper.WallpaperDescription (API 36), which Robolectric 4.18.1's ShadowWallpaperManager names but SDK 35's android-all lacks; test class path only.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/** Only what the shadow's code refers to: the crop hints it reads. */
public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
