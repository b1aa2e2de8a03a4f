/* Stand-in for GPUImage's GPUImageView (no GL here): a view that shows its picture and keeps its filter. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** The picture with the filter applied, as a new bitmap. */
    public Bitmap capture() throws InterruptedException {
        return gpuImage.getBitmapWithFilterApplied();
    }
}
