/*
 * Shows a list of frame thumbnails that Picasso loads from frameUrls. Tapping a row loads the same
 * URL into the frameOverlay view of the hosting ImageFilterActivity. The context must be that
 * activity, because the click handler casts it.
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
import com.quanelio.babyphotocontest.activity.ImageFilterActivity;

public class FrameAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * One row per URL; the array is kept by reference, not copied.
     */
    private String[] frameUrls;

    public FrameAdapter(Context context, String[] frameUrls){
        this.context = context;
        this.frameUrls = frameUrls;
    }

    @Override
    public int getItemCount() {
        return frameUrls.length;
    }

    public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(context)
                .inflate(R.layout.image_frame_single_item,parent,false);

        return new FrameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFrame((FrameViewHolder) viewHolder,position);
    }

    public void bindFrame(final FrameViewHolder holder,final int position){
        Picasso.with(context)
                .load(frameUrls[position])
                .into(holder.frameImage);

        // Uses the bind-time position and asks Picasso for the same URL again, this time into the
        // activity's overlay view.
        holder.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(context)
                        .load(frameUrls[position])
                        .into(((ImageFilterActivity)context).frameOverlay);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameViewHolder(parent,viewType);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout frameTab;
        private ImageView frameImage;

        public FrameViewHolder(View v){
            super(v);

            frameTab = (RelativeLayout) v.findViewById(R.id.frame_tab);
            frameImage = (ImageView) v.findViewById(R.id.image_frame);

        }
    }
}
