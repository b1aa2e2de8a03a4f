/*
 * Shows past contest winners from a list of PhotoDetails: winner name, winning picture, contest
 * caption and a formatted contest date with its zone. The source of the profile picture depends on
 * the text from getExtra. "0" loads a Facebook Graph picture URL built from getTag. "1" asks the
 * Picasa user feed, through the shared Volley queue, for a thumbnail URL and loads that. Any other
 * value sets no image on that bind. Network state is checked only on the Picasa path.
 */
package com.quanelio.babyphotocontest.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.model.PhotoDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousWinnerAdapter extends RecyclerView.Adapter<PreviousWinnerAdapter.WinnerViewHolder> {

    Context context;
    /**
     * The list as given, with its size as the row count.
     */
    ArrayList<PhotoDetails> winners;
    AppPreferences session ;

    public PreviousWinnerAdapter(Context context, ArrayList<PhotoDetails> winners) {
        this.context = context;
        this.winners = winners;
        session = new AppPreferences(context);
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }

    @Override
    public WinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.previous_winner_single_item, parent, false);
        return new WinnerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(WinnerViewHolder holder, int position) {

        // The letters left in the timestamp are the zone, shown upper-cased after the date
        String createdTime = winners.get(position).getDescription().replace("UTC", "");
        // If the letters left after removing UTC are "ist", this gives "ist", shown as " IST"; a
        // plain UTC time leaves only the space.
        String timeZone = createdTime.replaceAll("[^A-Za-z]+","");
        timeZone = " " + timeZone;

        // The Graph URL takes the id from getTag, and fit scales the image to the size of the
        // CircleImageView.
        if (winners.get(position).getExtra().equals("0")) {
            Picasso.with(context).load("https://graph.facebook.com/" + winners.get(position).getTag() + "/picture")
                    .fit()
                    .into(holder.profilePicture);
        }
        else if (winners.get(position).getExtra().equals("1")){

            // The picture is set later, once the Picasa reply arrives, or the placeholder is shown
            // on failure.
            loadProfilePicture(winners.get(position).getTag(), holder);

        }

        // getKeyword supplies the shown name, and getNote below supplies the winning picture URL.
        holder.profileName.setText(winners.get(position).getKeyword());

        Picasso.with(context).load(winners.get(position).getNote()).into(holder.winnerPicture);
        // The caption and the date are each prefixed with a space.
        holder.contestName.setText(" " + winners.get(position).getCaption());
        holder.contestDate.setText(" " + GlobalApplication.getInstance()
                .formatDateString(context, createdTime) + timeZone.toUpperCase());

    }

    /**
     * Finds each row view once so binds reuse the references.
     */
    public class WinnerViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profilePicture;
        private ImageView winnerPicture;
        private TextView profileName;
        private TextView contestName;
        private TextView contestDate;

        public WinnerViewHolder(View itemView) {
            super(itemView);

            profilePicture      = (CircleImageView) itemView.findViewById(R.id.profile_picture);
            winnerPicture      = (ImageView) itemView.findViewById(R.id.winner_picture);
            profileName         = (TextView) itemView.findViewById(R.id.profile_name);
            contestName         = (TextView) itemView.findViewById(R.id.contest_name);
            contestDate         = (TextView) itemView.findViewById(R.id.contest_date);

        }

    }

    /**
     * The application's shared queue, looked up again on each call.
     */
    private RequestQueue requestQueue;

    // Looks up the user's thumbnail in the Picasa user feed
    private void loadProfilePicture(String userLoginId, final WinnerViewHolder holder) {

        // Without a connection no request is made and the picture is left as it was; with one, the
        // login id goes straight into the URL path.
        if (isNetworkAvailable()) {

            String profileURL = "https://picasaweb.google.com/data/entry/api/user/" + userLoginId + "?alt=json";
            // Casting null to String picks the constructor that takes a String body, giving a GET
            // with no body.
            final JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.GET, profileURL,(String) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            String profileUrl = null;

                            // Walks entry, then gphoto$thumbnail, then $t; a missing entry gives
                            // the placeholder, while a missing inner key leaves the picture
                            // untouched.
                            if (response.has("entry")) {
                                try {
                                    JSONObject entry = response.getJSONObject("entry");

                                    if (entry.has("gphoto$thumbnail")) {
                                        JSONObject thumbnail = entry.getJSONObject("gphoto$thumbnail");

                                        if (thumbnail.has("$t")) {
                                            profileUrl = thumbnail.getString("$t");

                                            Picasso.with(context).load(profileUrl)
                                                    .fit()
                                                    .into(holder.profilePicture);

                                        }
                                    }
                                } catch (JSONException exc) {
                                    // A reply that fails to parse falls back to the placeholder.
                                    exc.printStackTrace();
                                    holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                                }

                            }
                            else {
                                holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Timeouts and HTTP errors also show the placeholder.
                    holder.profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
                }
            });

            requestQueue = GlobalApplication.getInstance().getRequestQueue();
            // Allows one 12.5 second attempt with no retries.
            profileRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0));
            requestQueue.add(profileRequest);

        }

    }

    /**
     * True only when an active network exists and reports both connected and available; with no
     * active network the info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectionManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }

}
