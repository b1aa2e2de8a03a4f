/*
 * Shows a list of ContestEntry objects as comment rows, reading their fields in fixed roles:
 * getCity picks the avatar source, getEmail the avatar id, getStatus the time, getPhotoUrl the
 * comment text, getId the author and getCountry the comment id. Binding enables a long-press
 * delete menu only for the comment's author or the picture's owner, as read from AppPreferences.
 * Choosing delete posts a deleteUserComment request and, on the exact success message, removes the
 * entry and refreshes the list. Network requests go through the app-wide Volley queue, and images
 * are loaded with Picasso.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.model.ContestEntry;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter {
    /**
     * This is the caller's own list, stored as passed, so a delete here also removes the entry
     * from the caller's list.
     */
    ArrayList<ContestEntry> comments;

    Context context;

    /**
     * Supplies the signed-in user id used to decide who may delete a comment.
     */
    AppPreferences session;

    AnalyticsTracker analytics;

    /**
     * Id of the picture's owner; when it matches the session user, every comment on the picture
     * can be deleted.
     */
    String pictureOwnerId;

    public CommentsAdapter(Context context,String pictureOwnerId,ArrayList<ContestEntry> comments){
        this.context = context;
        this.pictureOwnerId = pictureOwnerId;
        this.comments = comments;

        session = new AppPreferences(context);
        analytics = new AnalyticsTracker(context);
    }

    /**
     * The listener keeps the position given at bind time, so the menu acts on the row that was
     * long-pressed.
     */
    private void showPopupMenu(int position, View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.feed_pop_up_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new CommentMenuListener(position));
        popup.show();
    }

    /**
     * Fetches the Picasa user entry for id as JSON and loads entry.gphoto$thumbnail.$t into the
     * avatar. A missing entry or a request error shows the placeholder, while a missing thumbnail
     * or $t leaves the image view as it was.
     */
    private void loadProfilePicture(String id,final CommentViewHolder holder,final int position){
        // profile picture from picasa
        String url = "http://picasaweb.google.com/data/entry/api/user/" + id + "?alt=json";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for a row that has since been bound to another comment is dropped
                        if (holder.getAdapterPosition() != position) return;
                        if (response.has("entry")) {
                            try {
                                JSONObject entryObject = response.getJSONObject("entry");
                                if (entryObject.has("gphoto$thumbnail")) {
                                    try {
                                        JSONObject thumbnailObject = entryObject.getJSONObject("gphoto$thumbnail");
                                        if (thumbnailObject.has("$t")) {
                                            String imageUrl = thumbnailObject.getString("$t");

                                            // fit() scales the thumbnail to the avatar's measured
                                            // size.
                                            Picasso.with(context)
                                                    .load(imageUrl).fit().into(holder.profileImage);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                holder.profileImage.setImageResource(R.drawable.ic_no_profile_picture);
                            }
                        } else {
                            // A reply with no entry object means no usable profile, so the
                            // placeholder is shown.
                            holder.profileImage
                                    .setImageResource(R.drawable.ic_no_profile_picture);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The error is logged for every request, but the placeholder is set only if the
                // holder still shows this position.
                if (holder.getAdapterPosition() != position) return;
                holder.profileImage
                        .setImageResource(R.drawable.ic_no_profile_picture);
            }
        });

        // The request runs asynchronously, so binding returns before the avatar is set.
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent,int viewType){
        View layoutView = LayoutInflater.from(context).inflate(R.layout.comment_layout, parent, false);
        return new CommentViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createCommentViewHolder.
        bindComment((CommentViewHolder)holder,position);
    }

    public void bindComment(final CommentViewHolder holder, final int position){
        // "0" loads a Facebook Graph picture keyed by the email field, and "1" looks the id up on
        // Picasa; any other value loads nothing, so a recycled row keeps its old picture.
        if (comments.get(position).getCity().equals("0")) {

            // profile picture from the Facebook Graph API
            String thumbnail = "https://graph.facebook.com/" + comments.get(position).getEmail() + "/picture?type=large";

            Picasso.with(context)
                    .load(thumbnail)
                    .into(holder.profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // loaded
                        }

                        @Override
                        public void onError() {
                            Log.e("Error","Error");
                        }
                    });
        } else if (comments.get(position).getCity().equals("1")) {

            // The position is passed along so that a late reply can be dropped if the row has
            // since been rebound.
            loadProfilePicture(comments.get(position).getEmail(),holder,position);
        }

        holder.nameText.setText(comments.get(position).getName());

        // For a status like "10:30 pm UTC", formattedTime becomes "10:30 pm " before it is handed
        // to formatDateString.
        String formattedTime = comments.get(position).getStatus().replace("UTC", "");

        // Every letter left after "UTC" is removed is kept: "10:30 pm " gives " pm", which is then
        // shown as " PM" after the formatted date.
        String tz = " "+formattedTime.replaceAll("[^A-Za-z]+", "");

        holder.timeText.setText(GlobalApplication.getInstance()
                .formatDateString(context, formattedTime)+tz.toUpperCase());

        holder.commentText.setText(comments.get(position).getPhotoUrl());

        // Either rule grants the same menu: the user wrote the comment, or the user owns the
        // picture.
        if(comments.get(position).getId().equals(session.getUserId())){
            holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(position, holder.commentLayout);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else if(pictureOwnerId.equals(session.getUserId())){
            holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(position,holder.commentLayout);
                    return false;
                }
            });
        } else {
            // Clearing the listener matters because holders are recycled, so a row could otherwise
            // keep a delete menu from a comment it showed before.
            holder.commentLayout.setOnLongClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent,viewType);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout commentLayout;
        private CircleImageView profileImage;
        private TextView nameText,timeText,commentText;

        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        public CommentViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            commentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.comment_layout);
            profileImage = (CircleImageView) itemLayoutView.findViewById(R.id.profile_picture);
            nameText = (TextView) itemLayoutView.findViewById(R.id.profile_name);
            timeText = (TextView) itemLayoutView.findViewById(R.id.comment_time);
            commentText = (TextView) itemLayoutView.findViewById(R.id.comment);
        }
    }

    /**
     * Handles the popup for one row, whose position is fixed when the menu is built.
     */
    public class CommentMenuListener implements PopupMenu.OnMenuItemClickListener{

        int position;

        public CommentMenuListener(int position){
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:

                    analytics.logEvent("Comment_Delete_Button","Button_Tapped");
                    // The entry is captured now so the later removal targets this object even if
                    // list positions shift before the reply arrives.
                    final ContestEntry comment = comments.get(position);

                    // delete Comment
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("action", "deleteUserComment");
                    // user_id is the comment author's id, and comment_id comes from the country
                    // field, which holds the comment id.
                    params.put("user_id", comments.get(position).getId());
                    params.put("comment_id", comments.get(position).getCountry());

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                            context.getString(R.string.backend_url),
                            new JSONObject(params),
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    if(response.has("Response")) {
                                        try {
                                            // Success is recognised only by this exact message;
                                            // any other message, a missing Response key or a JSON
                                            // error shows the generic error toast.
                                            if(response.getJSONObject("Response").getString("message").equals("User comment deleted successfully.")){
                                                Toast.makeText(context,"Comment deleted",Toast.LENGTH_SHORT).show();

                                                comments.remove(comment);
                                                // A full refresh rebinds every row, which also
                                                // renews the positions captured by the menu
                                                // listeners.
                                                notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                    Log.e("DeleteError",error.toString());
                                    Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                }
                            });

                    GlobalApplication.getInstance().getRequestQueue().add(request);
            }
            // Every menu item is reported as handled, including ids other than delete, which do
            // nothing.
            return true;
        }
    }
}
