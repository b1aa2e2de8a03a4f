/*
 * Lists the 18 named filters as live previews: each row runs the filter that FilterFactory builds
 * for its position on a GPUImageView and labels it from filterNames. Tapping a preview applies a
 * fresh filter for that position to the main preview of the hosting ImageFilterActivity. The
 * adapter must therefore be given that activity as its context.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.ImageFilterActivity;
import com.quanelio.babyphotocontest.filter.FilterFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterAdapter extends RecyclerView.Adapter{

    /**
     * Index i labels the filter built by FilterFactory.createFilter(context, i), so the order here
     * must match the factory's numbering. The array's length of 18 sets the row count.
     */
    private String filterNames[]={"NORMAL","AMARO","RISE","HUDSON","XPROII","SIERRA","LOMOFI","EARLYBIRD","SUTRO",
    "TOASTER","BRANNAN","INKWELL","WALDEN","HEFE","VALENCIA","NASHVILLE","1977","LORDKELVIN"};
    private Context context;
    private Bitmap sourceBitmap;


    public FilterAdapter(Context context,Bitmap sourceBitmap){
        this.context = context;
        this.sourceBitmap = sourceBitmap;
    }

    @Override
    public int getItemCount() {
        return filterNames.length;
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent,int viewType){

        View v = LayoutInflater.from(context)
                .inflate(R.layout.image_filter_single_item,parent,false);

        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFilter((FilterViewHolder) viewHolder,position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleFilter((FilterViewHolder) viewHolder);
    }

    public void recycleFilter(FilterViewHolder holder){
        // Frees the GPU image of the leaving row and resets it to the source bitmap, then marks
        // the holder as not recyclable.
        holder.filterPreview.getGPUImage().deleteImage();
        holder.filterPreview.setImage(sourceBitmap);
        holder.setIsRecyclable(false);

        super.onViewRecycled(holder);
    }

    public void bindFilter(final FilterViewHolder holder,final int position){

        // Builds a new filter object on every bind rather than reusing one.
        holder.filterPreview.setFilter(FilterFactory.createFilter(context,position));
        holder.filterName.setText(filterNames[position]);

        // Reads getAdapterPosition() at tap time instead of the bound position. The cast to
        // ImageFilterActivity throws if the adapter was built with any other Context.
        holder.filterPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageFilterActivity)context).filterPreview.setFilter(FilterFactory.createFilter(context, holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent,viewType);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{

        private GPUImageView filterPreview;
        private TextView filterName;

        public FilterViewHolder(View v){
            super(v);

            filterPreview = (GPUImageView) v.findViewById(R.id.filter_preview);
            filterName = (TextView) v.findViewById(R.id.filter_name);

        }
    }



}
