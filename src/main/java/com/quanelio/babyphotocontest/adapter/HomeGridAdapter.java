/*
 * Supplies a grid of icon-and-label cells built from two parallel arrays. Cells are reused through
 * a view holder stored in each view's tag.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;

public class HomeGridAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The cell count comes from iconIds, so labels must be at least as long. A shorter labels
	 * array throws ArrayIndexOutOfBoundsException at its first missing index.
	 */
	private int[] iconIds;
	private String[] labels;
	
	public HomeGridAdapter(Context context,int[] iconIds,String[] labels){
		this.context = context;
		this.iconIds = iconIds;
		this.labels = labels;
	}
	
	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than a model object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only a fresh cell is inflated and has its views looked up; a recycled cell gets its
		// holder back from the tag.
		if(convertView == null){
			holder = new GridViewHolder();
			// Inflated with a null parent, so the grid does not apply layout params from the XML
			// root.
			convertView =layoutInflater.inflate(R.layout.home_grid_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
			holder.label = (TextView) convertView.findViewById(R.id.grid_item_label);
			convertView.setTag(holder);
		}else{
			holder = (GridViewHolder) convertView.getTag();
		}
		// The typeface is loaded from assets on every getView call, for new and reused cells
		// alike.
		Typeface typeface=Typeface.createFromAsset(context.getAssets(),"moderna_regular.ttf");

		holder.icon.setImageResource(iconIds[position]);
		holder.label.setText(labels[position]);
		holder.label.setTypeface(typeface);
		
		
		return convertView;
	}
	
	private class GridViewHolder{
		private ImageView icon;
		private TextView label;
	}

}
