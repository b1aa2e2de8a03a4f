/*
 * Shows a user's pictures as a grid of thumbnails, which Picasso loads from each item's getEmail()
 * value. Tapping one opens UserImageViewerActivity with that picture's id, image URL, likes, post
 * time and comment count. The owner id extra is the logged-in user from AppPreferences, not a
 * value from the item, so the viewer gets the session user as owner for every picture.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.UserImageViewerActivity;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.model.UserProfile;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.util.ArrayList;

public class PictureGridAdapter extends RecyclerView.Adapter{

	public class PictureViewHolder extends RecyclerView.ViewHolder{

		private ImageView pictureView;

		public PictureViewHolder(View v){
			super(v);

			pictureView = (ImageView) v.findViewById(R.id.user_picture_view);

		}
	}
	
	Context context;
	/**
	 * The caller's list, kept by reference; the adapter only reads from it.
	 */
	ArrayList<UserProfile> pictures;
    AppPreferences session;
    AnalyticsTracker tracker;
	
	public PictureGridAdapter(Context context,ArrayList<UserProfile> pictures){
		this.context = context;
		this.pictures = pictures;
        session = new AppPreferences(context);
        tracker = new AnalyticsTracker(context);
	}

	
	@Override
	public int getItemCount() {
		return pictures.size();
	}

	public PictureViewHolder createPictureViewHolder(ViewGroup parent,int viewType){
		View v = LayoutInflater.from(context)
				.inflate(R.layout.single_grid_item,parent,false);
		
		return new PictureViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindPicture((PictureViewHolder) viewHolder,position);
	}
	
	public void bindPicture(final PictureViewHolder holder, final int position){

		// The grid loads getEmail() while the viewer is handed getPictureUrl(), so the two screens
		// load from different item fields.
		Picasso.with(context)
				.load(pictures.get(position).getEmail())
				.into(holder.pictureView);

		holder.pictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged on every tap, before the viewer opens.
				tracker.logEvent("Picture_Profile_Grid","Image_Tapped");
				Intent intent = new Intent(context,UserImageViewerActivity.class);
				// The extras are read at tap time through the bind-time position.
				intent.putExtra("picture_id",pictures.get(position).getId());
				intent.putExtra("image_url",pictures.get(position).getPictureUrl());
				intent.putExtra("likes",pictures.get(position).getToken());
				intent.putExtra("time_posted",pictures.get(position).getNote());
				intent.putExtra("number_of_comment",pictures.get(position).getSecret());
				// Passes the session user's id for every picture, whichever item was tapped.
				intent.putExtra("picture_owner_id",session.getUserId());
				context.startActivity(intent);
			}
		});
	}


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every cell uses the single_grid_item layout.
        return createPictureViewHolder(parent,viewType);
    }
}
