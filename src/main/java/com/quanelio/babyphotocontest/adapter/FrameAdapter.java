package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.c.a.t;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.ImageFilterActivity;

public class FrameAdapter extends RecyclerView.a_2{

    private Context context;
    private String[] frameUrls;

    public FrameAdapter(Context context, String[] frameUrls){
        this.context = context;
        this.frameUrls = frameUrls;
    }

    @Override
    public int a() {
        return frameUrls.length;
    }

    public FrameViewHolder createViewHolder(ViewGroup parent, int position){
        View v = LayoutInflater.from(context)
                .inflate(R.layout.image_frame_single_item,parent,false);

        return new FrameViewHolder(v);
    }

    @Override
    public void a(RecyclerView.w viewHolder, int position) {
        bindFrame((FrameViewHolder) viewHolder,position);
    }

    public void bindFrame(final FrameViewHolder holder,final int position){
        t.a(context)
                .a(frameUrls[position])
                .a(holder.frameImage);

        holder.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.a(context)
                        .a(frameUrls[position])
                        .a(((ImageFilterActivity)context).frameView);
            }
        });
    }

    @Override
    public RecyclerView.w b(ViewGroup viewGroup, int i) {
        return createViewHolder(viewGroup,i);
    }

    public class FrameViewHolder extends RecyclerView.w{

        private RelativeLayout frameTab;
        private ImageView frameImage;

        public FrameViewHolder(View v){
            super(v);

            frameTab = (RelativeLayout) v.findViewById(R.id.frame_tab);
            frameImage = (ImageView) v.findViewById(R.id.image_frame);

        }
    }
}
