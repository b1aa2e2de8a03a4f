/*
 * Shows a list of UserProfile pictures as feed rows, each pairing the signed-in user's name and
 * profile picture from AppPreferences with that row's picture, like count and creation time.
 * Binding a row also posts a getUserPictureComments request through the application's shared
 * Volley queue, and the comment link is filled only if the answer arrives while the holder still
 * shows that row. The row menu opens a popup whose delete item posts deleteUserPicture. On the
 * server's success message, the picture is removed from the same list the adapter was given and
 * the list is redrawn. The comment icon and the comment link both open CommentsActivity with the
 * picture id and the user id.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.activity.CommentsActivity;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.model.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter2 extends RecyclerView.Adapter<FeedAdapter2.FeedViewHolder> {

    /**
     * The caller's list itself, not a copy, so a delete removes the picture from the caller's list
     * as well.
     */
    ArrayList<UserProfile> pictures;
    Context context;
    /**
     * Supplies the user id, name and profile picture URL that every row and every request uses.
     */
    AppPreferences session;
    /**
     * Records the comment and delete button taps.
     */
    AnalyticsTracker tracker;

    /**
     * The context is kept for inflating rows, loading images, starting activities and showing
     * toasts, and it also builds the preferences and tracker.
     */
    public FeedAdapter2(Context context, ArrayList<UserProfile> userProfiles) {
        this.pictures = userProfiles;
        this.context = context;
        session = new AppPreferences(context);
        tracker = new AnalyticsTracker(context);

    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, while attachToRoot false leaves attaching the row to
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.single_list_item, parent, false);
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final int position) {
        // The comment lookup starts first; its answer only touches commentInfoText, which nothing
        // else in this method sets.
        loadComments(position, holder);

        // The letters left in the timestamp are the zone, shown upper-cased after the date
        String createdTime = pictures.get(position).getNote().replace("UTC", "");
        // Every letter left anywhere in the string is kept and joined, so letters used as
        // separators end up here too; a note whose only letters were UTC gives an empty zone and a
        // single space.
        String timeZone = createdTime.replaceAll("[^A-Za-z]+","");
        timeZone = " " + timeZone;

        // A stored URL that is the text "null" means no picture, and the bundled placeholder is
        // shown instead.
        if (session.getProfilePictureUrl().equals("null")) {
            holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
        } else
            Picasso.with(context).load(session.getProfilePictureUrl())
                    .fit()
                    .into(holder.profilePicture);

        holder.profileName.setText(session.getUserName());
        // The picture URL is read from getPictureUrl on UserProfile.
        Picasso.with(context).load(pictures.get(position).getPictureUrl()).into(holder.userPictureView);
        // A like count of 3 reads "Liked by 3 people"; the count is printed as given, even for 1.
        holder.likeInfoText.setText("Liked by " + pictures.get(position).getLikeCount() + " people");
        // The formatted date gets the zone appended upper-cased, so letters "pst" become " PST".
        holder.pictureTimeText.setText(GlobalApplication.getInstance()
                .formatDateString(context, createdTime) + timeZone.toUpperCase());

        // Listeners are set again on every bind and capture this bind's position, so the menu and
        // comment taps act on the row index as it was when bound.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.menuButton, position);
            }
        });

        // Sends picture_owner_id as the signed-in user's id from AppPreferences, not a value taken
        // from the picture.
        holder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent("Profile_Comment_Button", "Button_Tapped");
                Intent intent = new Intent(context, CommentsActivity.class);
                intent.putExtra("picture_id", pictures.get(position).getId());
                intent.putExtra("picture_owner_id", session.getUserId());
                context.startActivity(intent);
            }
        });

        holder.commentInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent("Profile_Comment_Button", "Button_Tapped");
                Intent intent = new Intent(context, CommentsActivity.class);
                intent.putExtra("picture_id", pictures.get(position).getId());
                intent.putExtra("picture_owner_id", session.getUserId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Posts the params as a JSON body to the backend_url string resource; the reply decides only
     * whether the comment link appears and what it says.
     */
    private void loadComments(final int position, final FeedViewHolder holder) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserPictureComments");
        params.put("user_id", session.getUserId());
        params.put("picture_id", pictures.get(position).getId());
        // Asynchronous: by the time the answer arrives the holder may have been rebound to another
        // row, and then the answer is dropped.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (holder.getAdapterPosition() != position) return;
                if (response.has("Response")) {

                    try {
                        String message = response.getJSONObject("Response").getString("message");
                        // Only this exact message shows the link and any other message hides it; a
                        // reply without a Response key, or one that fails to parse, leaves the
                        // link as the previous bind set it.
                        if (message.equals("User comments found!")) {

                            holder.commentInfoText.setVisibility(View.VISIBLE);
                            SpannableString content;

                            // The text from getSecret goes into the label as the count: exactly
                            // "1" gives "View 1 comment", while "5" gives "View all 5 comments".
                            if (pictures.get(position).getSecret().equals("1")) {

                                content = new SpannableString("View " + pictures.get(position).getSecret() + " comment");

                            }
                            else {

                                content = new SpannableString("View all " + pictures.get(position).getSecret() + " comments");

                            }

                            // The span runs from index 0 to the end, underlining the whole label.
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            holder.commentInfoText.setText(content);

                        }
                        else {

                            holder.commentInfoText.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the link keeps whatever state it had.
                error.printStackTrace();
            }
        });

        // Every call uses the application's shared request queue.
        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
        // A 12500 ms timeout with 0 retries and a backoff multiplier of 0 means the request is
        // sent once and fails after 12.5 seconds without an answer.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0));
        queue.add(request);
    }

    private void showPopupMenu(View menuButton, int position) {
        PopupMenu popupMenu = new PopupMenu(context, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, popupMenu.getMenu());
        // The listener keeps the index from the tap, not the picture object; the picture is read
        // only when delete is chosen.
        popupMenu.setOnMenuItemClickListener(new DeleteMenuListener(position));
        popupMenu.show();
    }

    /**
     * Handles the row popup; only the delete item sends anything.
     */
    public class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {

        int position;

        public DeleteMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            int id = item.getItemId();

            switch (id) {

                case R.id.delete :

                    tracker.logEvent("Profile_Image_Delete_Button", "Button_Tapped");
                    final UserProfile picture = pictures.get(position);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "deleteUserPicture");
                    params.put("user_id", session.getUserId());
                    params.put("picture_id", pictures.get(position).getId());
                    // Carries the signed-in user id and this picture's id, and the list stays
                    // untouched until the reply comes.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.backend_url), new JSONObject(params), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.has("Response")) {
                                try {
                                    String message = response.getJSONObject("Response").getString("message");
                                    if (message.equals("User picture deleted successfully.")) {
                                        Toast.makeText(context, "Picture deleted", Toast.LENGTH_SHORT).show();
                                        // Removes locally only after the server's exact success
                                        // message, the picture itself even if an earlier delete
                                        // has moved it; then the whole list is redrawn.
                                        pictures.remove(picture);
                                        notifyDataSetChanged();
                                    } else
                                        Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Logged under the DeleteError tag besides the stack trace, and the
                            // user is told the delete failed while the row stays.
                            Log.e("DeleteError", error.toString());
                            Toast.makeText(context, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                        }
                    });

                    RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
                    // Like the comment lookup, this is one 12.5 second attempt, so a slower reply
                    // goes to the error listener and the row stays.
                    request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0));
                    queue.add(request);
                    break;

            }
            // Returns true for every item, so a click counts as handled even when it is not
            // delete.
            return true;
        }
    }

    /**
     * Finds each row view once when the holder is created, so every bind reuses these references.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profilePicture;
        private ImageView userPictureView;
        private TextView profileName;
        private TextView likeInfoText;
        private TextView commentInfoText;
        private TextView pictureTimeText;
        private ImageButton menuButton;
        private ImageView commentImage;

        public FeedViewHolder(View itemView) {
            super(itemView);

            menuButton          = (ImageButton) itemView.findViewById(R.id.menu_button);
            profilePicture      = (CircleImageView) itemView.findViewById(R.id.profile_picture);
            profileName         = (TextView) itemView.findViewById(R.id.profile_name);
            userPictureView     = (ImageView) itemView.findViewById(R.id.user_picture_view);
            likeInfoText        = (TextView) itemView.findViewById(R.id.like_info_text);
            commentImage        = (ImageView) itemView.findViewById(R.id.comment_image);
            commentInfoText     = (TextView) itemView.findViewById(R.id.comment_info_text);
            pictureTimeText     = (TextView) itemView.findViewById(R.id.picture_time_text);

        }

    }

}
