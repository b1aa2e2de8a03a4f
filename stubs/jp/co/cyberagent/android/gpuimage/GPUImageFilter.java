/* Stand-in for GPUImage's filter base, GPUImageFilter (no GL here): a filter is a plain object. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
