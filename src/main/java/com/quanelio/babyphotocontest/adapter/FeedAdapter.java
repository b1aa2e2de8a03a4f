/*
 * Binds each UserProfile item in the contest feed to a row. The row shows the poster's profile
 * picture, name, photo, like count, post time and comment count, and wires up the like, comment
 * and menu controls. A like or unlike first updates the item in the shared pictures list and
 * refreshes the list, then POSTs to the backend URL. A second POST updates the like counter only
 * after the backend replies with its exact success message, and a failed first request reverts the
 * local change. All network calls go through the application-wide Volley queue with a 12.5 second
 * timeout and no retries.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.CommentsActivity;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.model.UserProfile;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * This is the caller's list, kept by reference: like and unlike write their new token and
     * status straight into these items, so the caller sees the same changes.
     */
    ArrayList<UserProfile> pictures;
    /**
     * Supplies the logged-in user's id for like and unlike requests. It is read on each tap, not
     * cached in the adapter.
     */
    AppPreferences session;
    AnalyticsTracker tracker;
    /**
     * Only loadProfilePicture sets this field, from the application-wide queue. The like and
     * report paths fetch that same queue into local variables instead.
     */
    RequestQueue requestQueue;
    /**
     * Reused across binds: each bind that shows the comment label builds a fresh underlined label,
     * stores it here, then sets it on its own row.
     */
    SpannableString commentLabel;

    public FeedAdapter(Context context,ArrayList<UserProfile> pictures){
        this.context = context;
        this.pictures = pictures;
        session = new AppPreferences(context);
        tracker = new AnalyticsTracker(context);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    /**
     * Inflates against parent without attaching, so the row gets the RecyclerView's layout params
     * while RecyclerView does the attaching itself.
     */
    public FeedViewHolder createFeedViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.contest_single_feed_item,parent,false);

        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a FeedViewHolder.
        bindFeedItem((FeedViewHolder) holder,position);
    }

    /**
     * Fills one row from pictures at position and installs click listeners that capture this
     * position. A later tap therefore acts on whatever item holds that index. Each
     * notifyDataSetChanged rebinds visible rows, which reinstalls these listeners with fresh
     * positions.
     */
    public void bindFeedItem(final FeedViewHolder holder, final int position){


        // Example: a note of "10:00 PST" passes through unchanged and gives the suffix " PST". A
        // note of "10:00 UTC" loses its UTC here and has no letters left, so its suffix is a
        // single space.
        String createdTime = pictures.get(position).getNote().replace("UTC","");
        // Removes every run of non-letters, so all letters left anywhere in the note are joined
        // into the zone text.
        String timeZone = createdTime.replaceAll("[^A-Za-z]+","");
        final String timeZoneSuffix = " "+timeZone;
        // Snapshot of the token at bind time. The optimistic like and unlike below add or subtract
        // one from this snapshot rather than re-reading the item.
        holder.likeCount = pictures.get(position).getToken();

        // Mode "0" loads a picture URL built directly from getCountry(), and mode "1" looks the
        // picture up through loadProfilePicture. Any other mode loads nothing here.
        if(pictures.get(position).getMode().equals("0")){
            Picasso.with(context).load("https://graph.facebook.com/" + pictures.get(position).getCountry() + "/picture").fit().into(holder.profilePicture);
        }else if(pictures.get(position).getMode().equals("1")){
            loadProfilePicture(pictures.get(position).getCountry(),holder,position);
        }
        holder.profileName.setText(pictures.get(position).getPictureUrl());
        Picasso.with(context).load(pictures.get(position).getName()).into(holder.pictureView);
        // Shows the raw token text; for example, token "3" gives "Liked by 3 people".
        holder.likeInfoText.setText("Liked by "+pictures.get(position).getToken()+ " people");
        // The formatted time is followed by the upper-cased suffix worked out above.
        holder.pictureTimeText.setText(GlobalApplication.getInstance().formatDateString(context,createdTime)+timeZoneSuffix.toUpperCase());

        // Status "0" shows the not-liked icon and "1" the liked icon; the click handler branches
        // on the same two values.
        if(pictures.get(position).getStatus().equals("0")){
            holder.likeButton.setImageResource(R.drawable.ic_not_liked);
        }else if(pictures.get(position).getStatus().equals("1")){
            holder.likeButton.setImageResource(R.drawable.ic_like);
        }
        /**
         *  ** liked_counter means the total number of likes
         */

        /**
         *  ** status means the status on whether the current logged in user
         *  liked the selected picture (PICTURE STATUS)
         */

        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged on every tap, before the network check, so offline taps are counted too.
                tracker.logEvent("Contest_Picture_Like_Button", "Button_Tapped");

                if(isNetworkAvailable()) {
                    // Disabled views deliver no clicks, so further taps on this row are ignored
                    // until a listener of the first request re-enables the button.
                    holder.likeButton.setEnabled(false);
                    if (pictures.get(position).getStatus().equals("0")) {
                        holder.likeButton.setImageResource(R.drawable.ic_like);
                        // Optimistic like: a snapshot of "3" becomes "4" and the status turns "1"
                        // before the server answers.
                        pictures.get(position).setToken(String.valueOf(Integer.parseInt(holder.likeCount) + 1));
                        pictures.get(position).setStatus("1");

                        //Notify the adapter to refresh the RecyclerView
                        notifyDataSetChanged();

                        // The first request records that the current session user likes this
                        // picture; the action value selects the backend operation.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("action", "addUserPictureLike");
                        params.put("picture_id", pictures.get(position).getId());
                        params.put("user_id", session.getUserId());

                        // POSTs the params as a JSON body to the URL held in the backend_url
                        // string resource.
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Re-enabled on any reply, whether or not it carries a Response
                                // object.
                                holder.likeButton.setEnabled(true);
                                if (response.has("Response")) {
                                    try {
                                        JSONObject parentObject = response.getJSONObject("Response");
                                        String message = parentObject.getString("message");
                                        // If the message or liked_counter key is missing,
                                        // getString throws a JSONException. It is only logged: the
                                        // local like stays and no toast appears.
                                        String likeCount = parentObject.getString("liked_counter");

                                        // Only this exact text counts as success. Any other
                                        // message shows a toast but keeps the local like.
                                        if(message.equals("User picture like information added successfully.")){

                                            //Update the liked counter
                                            HashMap<String,String> updateLikeParams = new HashMap<String, String>();
                                            updateLikeParams.put("action","updateUserPictureLikesCounters");
                                            updateLikeParams.put("picture_id",pictures.get(position).getId());
                                            // Sends getCity() as user_id, the same value the
                                            // comment screen receives as picture_owner_id, rather
                                            // than the session user.
                                            updateLikeParams.put("user_id",pictures.get(position).getCity());
                                            // Sends the server's count plus one; for example, "4"
                                            // from the server is sent as "5".
                                            updateLikeParams.put("liked_counter",String.valueOf(Integer.parseInt(likeCount)+1));

                                            JsonObjectRequest updateLikeReq = new JsonObjectRequest(Request.Method.POST,
                                                    context.getString(R.string.backend_url),
                                                    new JSONObject(updateLikeParams), new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    if(response.has("Response")){
                                                        try{

                                                            JSONObject parent = response.getJSONObject("Response");
                                                            String message = parent.getString("message");

                                                            // Any other message only shows a toast; the like
                                                            // record made by the first request stays in place.
                                                            if(!message.equals("User picture found and updated successfully.")){
                                                                Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                                                            }

                                                        }catch (JSONException e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // A failed counter update keeps the local like and
                                                    // is only logged.
                                                    holder.likeButton.setEnabled(true);
                                                    error.printStackTrace();
                                                }
                                            });
                                            RequestQueue likeRequestQueue = GlobalApplication.getInstance().getRequestQueue();
                                            // 12500 ms timeout, zero retries and a backoff
                                            // multiplier of 0, so a slow or failed call is
                                            // reported once and not resent.
                                            updateLikeReq.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
                                            likeRequestQueue.add(updateLikeReq);

                                        }else{
                                            Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // The like did not reach the server: undo it on the phone
                                holder.likeButton.setEnabled(true);
                                // Reverts from the current token, not the snapshot: "4" goes back
                                // to "3" and the status to "0", and the refresh redraws the
                                // not-liked icon.
                                pictures.get(position).setToken(String.valueOf(Integer.parseInt(pictures.get(position).getToken()) - 1));
                                pictures.get(position).setStatus("0");
                                notifyDataSetChanged();
                                Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                            }
                        });

                        /**
                         * Add a retry policy to the request
                         */
                        RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
                        // Same policy as the counter call: one attempt with a 12.5 second timeout.
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
                        requestQueue.add(jsonRequest);

                    } else if(pictures.get(position).getStatus().equals("1")){

                        //Dislike the picture
                        holder.likeButton.setImageResource(R.drawable.ic_not_liked);
                        // Optimistic unlike mirrors the like path: a snapshot of "4" becomes "3"
                        // before the server answers.
                        pictures.get(position).setToken(String.valueOf(Integer.parseInt(holder.likeCount)-1));
                        pictures.get(position).setStatus("0");

                        //Notify the adapter to refresh the RecyclerView
                        notifyDataSetChanged();

                        HashMap<String,String> params = new HashMap<>();
                        // Unlike updates the existing like record with like_status "0" rather than
                        // sending a separate delete action.
                        params.put("action","updateUserPictureLike");
                        params.put("picture_id",pictures.get(position).getId());
                        params.put("user_id",session.getUserId());
                        params.put("like_status","0");

                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        holder.likeButton.setEnabled(true);
                                        if (response.has("Response")) {
                                            try {
                                                JSONObject parentObject = response.getJSONObject("Response");
                                                String message = parentObject.getString("message");
                                                // The unlike reply names its counter like_counter,
                                                // where the like reply uses liked_counter. A reply
                                                // without it throws a JSONException, which is only
                                                // logged.
                                                String likeCount = parentObject.getString("like_counter");

                                                if(message.equals("User picture like information updated successfully.")){

                                                    //Update the liked counter
                                                    HashMap<String,String> updateLikeParams = new HashMap<String, String>();
                                                    updateLikeParams.put("action","updateUserPictureLikesCounters");
                                                    updateLikeParams.put("picture_id",pictures.get(position).getId());
                                                    updateLikeParams.put("user_id",pictures.get(position).getCity());
                                                    // Sends the server's count minus one; for example,
                                                    // "4" is sent as "3".
                                                    updateLikeParams.put("liked_counter",String.valueOf(Integer.parseInt(likeCount)-1));

                                                    JsonObjectRequest updateLikeReq = new JsonObjectRequest(Request.Method.POST,
                                                            context.getString(R.string.backend_url),
                                                            new JSONObject(updateLikeParams), new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            if(response.has("Response")){
                                                                try{

                                                                    JSONObject parent = response.getJSONObject("Response");
                                                                    String message = parent.getString("message");

                                                                    if(!message.equals("User picture found and updated successfully.")){
                                                                        Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                                                                    }

                                                                }catch (JSONException e){
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // A failed counter update is only logged; the local
                                                            // unlike stays and the button was already re-enabled
                                                            // by the first reply.
                                                            error.printStackTrace();
                                                        }
                                                    });
                                                    RequestQueue likeRequestQueue = GlobalApplication.getInstance().getRequestQueue();
                                                    updateLikeReq.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
                                                    likeRequestQueue.add(updateLikeReq);
                                                }else{
                                                    Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        // The unlike did not reach the server: undo it on the phone
                                        holder.likeButton.setEnabled(true);
                                        // Restores the like: "3" goes back to "4" and the status
                                        // to "1".
                                        pictures.get(position).setToken(String.valueOf(Integer.parseInt(pictures.get(position).getToken()) + 1));
                                        pictures.get(position).setStatus("1");
                                        notifyDataSetChanged();
                                        Toast.makeText(context,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
                                    }
                                });

                        RequestQueue requestQueue = GlobalApplication.getInstance().getRequestQueue();
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
                        requestQueue.add(jsonRequest);

                    }
                } else
                    Toast.makeText(context, "No internet connected", Toast.LENGTH_SHORT).show();
            }
        });

        // getSecret() holds the comment count as text. "0" hides the label, "1" gives the singular
        // "View 1 comment", and any other value, such as "12", gives "View all 12 comments".
        if(pictures.get(position).getSecret().equals("0")){
            holder.commentInfoText.setVisibility(View.GONE);

        }else if(pictures.get(position).getSecret().equals("1")){
            holder.commentInfoText.setVisibility(View.VISIBLE);
            commentLabel = new SpannableString("View "+pictures.get(position).getSecret()+" comment");
            // The underline covers the whole label, from index 0 to its length, with no span
            // flags.
            commentLabel.setSpan(new UnderlineSpan(),0,commentLabel.length(),0);
            holder.commentInfoText.setText(commentLabel);

        }else{
            holder.commentInfoText.setVisibility(View.VISIBLE);
            commentLabel = new SpannableString("View all "+pictures.get(position).getSecret()+" comments");
            commentLabel.setSpan(new UnderlineSpan(),0,commentLabel.length(),0);
            holder.commentInfoText.setText(commentLabel);
        }

        // The comment icon and the comment label open the same screen, with the same extras and
        // the same analytics event.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent("Contest_Picture_Comment_Button", "Button_Tapped");

                Intent intent = new Intent(context,CommentsActivity.class);
                // The extras are the picture id and getCity() as the owner id.
                intent.putExtra("picture_id",pictures.get(position).getId());
                intent.putExtra("picture_owner_id",pictures.get(position).getCity());
                context.startActivity(intent);
            }
        });
        holder.commentInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent("Contest_Picture_Comment_Button", "Button_Tapped");

                Intent intent = new Intent(context,CommentsActivity.class);
                intent.putExtra("picture_id",pictures.get(position).getId());
                intent.putExtra("picture_owner_id",pictures.get(position).getCity());
                context.startActivity(intent);
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bind-time position, so the report targets the item that held this
                // index when the row was bound.
                showPopupMenu(holder.menuButton,position);
            }
        });
    }

    /**
     * Builds a fresh popup anchored to the menu button on each tap; the listener object carries
     * the position to the report action.
     */
    private void showPopupMenu(View view,int position){
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.contest_pop_up_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PictureMenuListener(position));
        popupMenu.show();
    }

    /**
     * GETs a JSON profile entry for userId and loads the thumbnail URL found at entry, then
     * gphoto$thumbnail, then $t. With no network, or if a nested key is missing, the placeholder
     * set first stays.
     */
    private void loadProfilePicture(String userId, final FeedViewHolder holder, final int position) {
        // A recycled row shows the placeholder, not the previous row's picture, until the reply
        holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
        if(isNetworkAvailable()){

            String url = "http://picasaweb.google.com/data/entry/api/user/" + userId + "?alt=json";

            // Casting null to String picks the constructor with no request body, as a GET needs.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for a row that has since been bound to another picture is dropped
                        if (holder.getAdapterPosition() != position) return;
                        if (response.has("entry")) {
                            try {
                                JSONObject entryObject = response.getJSONObject("entry");
                                if (entryObject.has("gphoto$thumbnail")) {

                                    JSONObject gphotoObject = entryObject.getJSONObject("gphoto$thumbnail");
                                    if (gphotoObject.has("$t")) {

                                        String profilePicUrl = gphotoObject.getString("$t");
                                        // fit() waits for the view to be measured and scales the
                                        // thumbnail to that size.
                                        Picasso.with(context)
                                                .load(profilePicUrl)
                                                .fit()
                                                .into(holder.profilePicture);

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed entry falls back to the placeholder.
                                holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                            }
                        } else {
                            holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Same stale-row check as the success path, so a late error cannot blank a
                        // row that now shows another picture.
                        if (holder.getAdapterPosition() != position) return;
                        holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);

                    }
                });

            // Stored in the field, while the other paths use locals; it is the same global queue
            // either way.
            requestQueue = GlobalApplication.getInstance().getRequestQueue();

            /**
             * Add a retry policy to the request
             */
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * True only when an active network exists and reports itself both connected and available; no
     * active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the one feed layout.
        return createFeedViewHolder(parent,viewType);
    }

    /**
     * Looks up the row's views once per inflation, so binds do not repeat findViewById.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView profilePicture;
        private TextView profileName;
        private ImageView pictureView;
        private ImageView likeButton;
        private ImageView commentButton;
        private TextView likeInfoText;
        private TextView commentInfoText;
        private TextView pictureTimeText;
        private ImageButton menuButton;
        /**
         * Token text copied in at each bind; the like and unlike handlers use it as their base
         * count.
         */
        private String likeCount;

        public FeedViewHolder(View v){
            super(v);

            menuButton = (ImageButton) v.findViewById(R.id.menu_button);
            profilePicture = (CircleImageView) v.findViewById(R.id.profile_picture);
            profileName = (TextView) v.findViewById(R.id.profile_name);
            pictureView = (ImageView) v.findViewById(R.id.user_picture_view);
            likeButton = (ImageView) v.findViewById(R.id.like_button);
            commentButton = (ImageView) v.findViewById(R.id.comment_image);
            likeInfoText = (TextView) v.findViewById(R.id.like_info_text);
            commentInfoText = (TextView) v.findViewById(R.id.comment_info_text);
            pictureTimeText = (TextView) v.findViewById(R.id.picture_time_text);
        }
    }

    /**
     * Popup menu handler tied to one feed position; only the report item has a case.
     */
    public class PictureMenuListener implements PopupMenu.OnMenuItemClickListener{

        int position;

        public PictureMenuListener(int position){
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()){
                case R.id.report:

                    tracker.logEvent("Contest_Picture_Report_Button", "Button_Tapped");

                    if(isNetworkAvailable()){
                        // Increment the report counter; non-numeric values are sent as before
                        String reportCount;
                        try {
                            // Adds one when getLabel() parses as an int, so "7" is sent as "8".
                            // Otherwise "1" is appended to the text, so "x" becomes "x1".
                            reportCount = String.valueOf(Integer.parseInt(pictures.get(position).getLabel())+1);
                        } catch (NumberFormatException e) {
                            reportCount = pictures.get(position).getLabel()+"1";
                        }

                        HashMap<String,String> params = new HashMap<>();
                        params.put("action","updatePictureReportCount");
                        params.put("picture_id",pictures.get(position).getId());
                        // The new total is sent, not a delta, and the local item's label is left
                        // unchanged.
                        params.put("inappropriate_count",reportCount);

                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                                context.getString(R.string.backend_url),
                                new JSONObject(params), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response.has("Response")) {
                                    try {
                                        JSONObject parentObject = response.getJSONObject("Response");
                                        String message = parentObject.getString("message");
                                        // Only this exact message counts as success. A reply
                                        // without a Response object shows nothing, and request
                                        // errors are only logged.
                                        if(message.equals("Picture inappropriate count updated successfully.")){
                                            Toast.makeText(context,"Image reported",Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(context,"There was an error while performing your request",Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });
                        RequestQueue reportQueue = GlobalApplication.getInstance().getRequestQueue();

                        /**
                         * Add a retry policy to the request
                         */
                        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
                        reportQueue.add(jsonRequest);
                    }else
                        Toast.makeText(context,"No internet connected",Toast.LENGTH_SHORT).show();

                    break;
            }

            // Returns true for every item, so the click counts as handled even for ids without a
            // case.
            return true;
        }
    }
}
