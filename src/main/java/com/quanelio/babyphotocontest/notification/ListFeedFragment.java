/*
 * Shows the current user's pictures as a vertical list with pull-to-refresh. Loading is driven by
 * visibility: setUserVisibleHint sends a getUserPictures request through the shared Volley queue
 * whenever the page becomes visible with a view, and swipe refresh sends another. The success
 * listener clears the spinners and passes the JSON to showPictures. That method picks each
 * picture's URL for the region given by the device's UTC offset and binds a fresh adapter. Only
 * full-size URLs are read, and a non-success message is shown as a toast.
 */
package com.quanelio.babyphotocontest.notification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.adapter.FeedAdapter2;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.model.UserProfile;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFeedFragment extends Fragment {

    //Initialize variables
    private boolean refreshing=false;
    /**
     * These views are bound in bindViews during onCreateView; setUserVisibleHint checks getView
     * before touching them.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView picturesView;
    private ProgressBar loadingBar;
    private LinearLayoutManager layoutManager;
    private FeedAdapter2 adapter;
    //User Preferences
    private AppPreferences prefs;
    //Picture List
    private ArrayList<UserProfile> pictures=new ArrayList<>();
    /**
     * Overwritten for each picture, so after a load they hold the last picture's URLs.
     */
    private String[]urlParts;
    private String asiaUrl;
    private String europeUrl;
    private String usaUrl;


    /**
     * Requires a top-level "Response" object whose message is exactly "User pictures found!"; only
     * then is the list cleared and refilled.
     */
    private void showPictures(JSONObject response) {
        if(response.has("Response")){
            try {
                String message=response.getJSONObject("Response").getString("message");
                if(message.equals("User pictures found!")){
                    JSONArray pics=response.getJSONArray("Pictures");
                    pictures.clear();
                    for(int i=0;i<pics.length();i++){
                        JSONObject picture=pics.getJSONObject(i);
                        String pictureId=picture.getString("picture_id");
                        String pictureUrl=picture.getString("picture_url");
                        String likeCount=picture.getString("liked_counter");
                        String commentCount=picture.getString("no_of_comments");
                        String dateCreated=picture.getString("date_time_posted");
                        // The plus is escaped because split takes a regex, so "a+b+c" gives asia
                        // a, europe b and usa c. Fewer than three parts throws
                        // ArrayIndexOutOfBoundsException, outside the JSONException handler.
                        urlParts=pictureUrl.split("\\+");
                        asiaUrl=urlParts[0];
                        // Logged at error level for every picture.
                        Log.e("asiaurl",asiaUrl);
                        europeUrl=urlParts[1];
                        usaUrl=urlParts[2];
                        // getRegion is called again for each branch and only returns asia, europe
                        // or usa, so exactly one profile is added per picture. No thumbnail URL is
                        // set here.
                        if(getRegion().equals("asia")){
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(asiaUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }else if(getRegion().equals("europe")){
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(europeUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }else if(getRegion().equals("usa")){
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(usaUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }
                    }
                }
                else{
                    // Any other message keeps the previous list, which is rebound below.
                    Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A missing key ends the loop, and profiles added before it remain.
                e.printStackTrace();
            }
        }
        // A new adapter and layout manager are made on every response, even one that lacks
        // "Response".
        adapter=new FeedAdapter2(getContext(),pictures);
        layoutManager = new LinearLayoutManager(getContext());
        picturesView.setLayoutManager(layoutManager);
        // Declares the RecyclerView's own size independent of adapter changes, so it can skip
        // relaying out itself.
        picturesView.setHasFixedSize(true);
        picturesView.setAdapter(adapter);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which is treated as offline.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Posts a JSON body with action getUserPictures and the stored user id to backend_url. Volley
     * runs both listeners on the main thread.
     */
    private void requestPictures(){
        Map<String, String> params = new HashMap<>();
        params.put("action","getUserPictures");
        params.put("user_id",prefs.getUserId());

        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is reset here and on the error path below.
                if(refreshing){
                    refreshing=false;
                    refreshLayout.setRefreshing(false);
                }
                loadingBar.setVisibility(View.GONE);
                showPictures(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is left as it was and every indicator is reset.
                error.printStackTrace();
                refreshing=false;
                refreshLayout.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue queue= GlobalApplication.getInstance().getRequestQueue();

        // A 12.5 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));

        // Queued on the shared application queue. Requests from earlier visibility changes may
        // still be pending, and each response rebuilds the list.
        queue.add(request);
    }
    private void bindViews(View view) {
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        picturesView=(RecyclerView)view.findViewById(R.id.list_pictures_view);
        loadingBar=(ProgressBar)view.findViewById(R.id.list_loading_bar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_feed, container, false);
        bindViews(v);
        return v;
    }

    //Determine By Region
    public String getRegion(){
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Hours offset from UTC with a fractional part. Example: -14400000 ms gives -4.0, which
        // maps to usa.
        double offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60 / 60.0;
        // Between 3.5 and 4 hours, or beyond ±13 such as +14.0, no range matches and the last case
        // returns europe.
        if(offsetFromUtc >= 4 && offsetFromUtc <= 13){
            return "asia";
        }else if(offsetFromUtc >= -13 && offsetFromUtc <= -4){
            return  "usa";
        }else if(offsetFromUtc >= -3.5 && offsetFromUtc <=3.5){
            return "europe";
        }else{
            return  "europe";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before any request needs the user id.
        prefs=new AppPreferences(getContext());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refresh does not check the network. An offline request ends in the error listener, which
        // stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing=true;
                requestPictures();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads again each time the page becomes visible, replacing the list only when the
        // response reports success. A page marked visible before its view exists loads nothing.
        if(isVisibleToUser && getView() != null){
            // When offline, the loading bar is left as it was.
            if(isNetworkAvailable()){
                loadingBar.setVisibility(View.VISIBLE);
                requestPictures();
            }else{
                Toast.makeText(getContext(), "No internet connected", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
