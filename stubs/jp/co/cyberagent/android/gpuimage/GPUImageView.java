/* Stand-in for GPUImage's GPUImageView (no GL here): a view that shows its picture and keeps its filter. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage();
    private b filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(b filter) {
        this.filter = filter;
    }

    public b getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** capture(): the picture with the filter applied, as a new bitmap. */
    public Bitmap b() throws InterruptedException {
        return gpuImage.getBitmapWithFilterApplied();
    }
}
