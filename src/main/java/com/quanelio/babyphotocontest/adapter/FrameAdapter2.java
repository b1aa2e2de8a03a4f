/*
 * Lists frame images from an array of URLs and loads each thumbnail with Picasso. Tapping a row
 * loads the same URL into the frameOverlay view of the hosting ImageFrameActivity, so the context
 * passed in must be that activity or the cast throws ClassCastException on tap.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.ImageFrameActivity;

public class FrameAdapter2 extends RecyclerView.Adapter<FrameAdapter2.FrameViewHolder> {

    private Context context;
    private String imageUrls[];

    public FrameAdapter2(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        // The array is used as given, and its length is the row count.
        return imageUrls.length;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_frame_single_item, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        Picasso.with(context).load(imageUrls[position]).into(holder.frameImage);
        // Tapping a frame shows it in the activity's frame view
        holder.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at this bind, so the overlay gets the URL that the
                // row showed when it was bound.
                Picasso.with(context).load(imageUrls[position]).into(((ImageFrameActivity) context).frameOverlay);
            }
        });

    }

    /**
     * Holds the tappable container and the thumbnail view, found once per row view.
     */
    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView frameImage;
        private RelativeLayout frameTab;

        public FrameViewHolder(View itemView) {
            super(itemView);

            frameTab     = (RelativeLayout) itemView.findViewById(R.id.frame_tab);
            frameImage   = (ImageView) itemView.findViewById(R.id.image_frame);
        }

    }
}
