/* Stand-in for GPUImage's GPUImage (no GL here): holds the picture; the picture "with the filter applied" is the picture itself. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** Forgets the picture. */
    public void deleteImage() {
        image = null;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
