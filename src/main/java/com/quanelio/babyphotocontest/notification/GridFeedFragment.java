/*
 * Shows the current user's pictures as a three-column grid with pull-to-refresh. A load posts a
 * getUserPictures request through the application's Volley queue. The success listener hides the
 * loading bar, stops any refresh and hands the JSON to showPictures, which rebuilds the pictures
 * list and a fresh adapter. Each picture carries three '+'-joined URLs, and getRegion picks one by
 * the device's UTC offset. Loads start from onViewCreated, onResume and swipe refresh, and the
 * host must be UserProfileActivity when the server reports no pictures.
 */
package com.quanelio.babyphotocontest.notification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.quanelio.babyphotocontest.activity.UserProfileActivity;
import com.quanelio.babyphotocontest.adapter.PictureGridAdapter;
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

public class GridFeedFragment extends Fragment {

    //Initialize variables
    private boolean refreshing = false;
    /**
     * These views are bound in bindViews, which onCreateView calls before onViewCreated uses them.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView picturesView;
    private ProgressBar loadingBar;
    private PictureGridAdapter adapter;
    //User Preferences
    private AppPreferences prefs;
    //Picture List
    private ArrayList<UserProfile> pictures = new ArrayList<>();
    /**
     * Scratch fields that showPictures overwrites for each picture, so after a load they hold only
     * the last picture's parts.
     */
    private String[] urlParts;
    private String[] thumbParts;
    private String asiaUrl;
    private String europeUrl;
    private String usaUrl;
    private String asiaThumbUrl;
    private String europeThumbUrl;
    private String usaThumbUrl;

    /**
     * Acts only when the top-level "Response" object exists and its message is exactly "User
     * pictures found!". Any other message shows the host's empty state and leaves the list
     * untouched.
     */
    private void showPictures(JSONObject response) {
        Log.e("ImagesResponse",response.toString());
        if (response.has("Response")) {
            try {
                String message = response.getJSONObject("Response").getString("message");
                if (message.equals("User pictures found!")) {
                    JSONArray pics = response.getJSONArray("Pictures");
                    // Cleared before refilling, so the list mirrors this response rather than
                    // growing across loads.
                    pictures.clear();
                    for (int i = 0; i < pics.length(); i++) {
                        JSONObject picture = pics.getJSONObject(i);
                        String pictureId = picture.getString("picture_id");
                        String pictureUrl = picture.getString("picture_url");
                        String thumbUrl=picture.getString("picture_thumb_url");
                        String likeCount = picture.getString("liked_counter");
                        String commentCount = picture.getString("no_of_comments");
                        String dateCreated = picture.getString("date_time_posted");

                        //Picture URLs
                        urlParts=pictureUrl.split("\\+");
                        // Both this split and the one above it split on a literal plus, escaped
                        // because split takes a regex.
                        thumbParts=thumbUrl.split("\\+");
                        // Index 0 is asia, 1 is europe and 2 is usa, so "a+b+c" gives a, b and c.
                        // Fewer than three parts throws ArrayIndexOutOfBoundsException, which the
                        // JSONException handler below does not catch.
                        asiaUrl=urlParts[0];
                        europeUrl=urlParts[1];
                        usaUrl=urlParts[2];
                        //Thumbnail URLS
                        asiaThumbUrl=thumbParts[0];
                        europeThumbUrl=thumbParts[1];
                        usaThumbUrl=thumbParts[2];

                        //Get Current User timezone region
                        if(getRegion().equals("asia")){
                            // getRegion only ever returns asia, europe or usa, so exactly one
                            // branch adds a profile per picture. Only the URLs differ between the
                            // branches.
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(asiaUrl);
                            profile.setThumbUrl(asiaThumbUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }else if(getRegion().equals("europe")){
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(europeUrl);
                            profile.setThumbUrl(europeThumbUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }else if(getRegion().equals("usa")){
                            UserProfile profile = new UserProfile();
                            profile.setPictureId(pictureId);
                            profile.setPictureUrl(usaUrl);
                            profile.setThumbUrl(usaThumbUrl);
                            profile.setLikeCount(likeCount);
                            profile.setCommentCount(commentCount);
                            profile.setDatePosted(dateCreated);
                            pictures.add(profile);
                        }
                    }
                }else{
                    ((UserProfileActivity)getActivity()).showEmptyState(true);
                }
            } catch (JSONException e) {
                // A missing key or a bad item stops the loop; pictures added so far stay and are
                // still shown below.
                e.printStackTrace();
            }
        }
        // Runs on every response, including one without "Response", so a new adapter and layout
        // manager replace the old ones on each load.
        adapter = new PictureGridAdapter(getContext(),pictures);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        picturesView.setLayoutManager(gridLayoutManager);
        picturesView.setAdapter(adapter);
    }

    /**
     * Posts a JSON body with action getUserPictures and the stored user id to backend_url. Volley
     * runs both listeners on the main thread.
     */
    private void requestPictures() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getUserPictures");
        params.put("user_id", prefs.getUserId());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hides the bar whether the load came from view creation, resume or refresh.
                loadingBar.setVisibility(View.GONE);
                // The refresh spinner is stopped here and on the error path below.
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
                showPictures(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list and adapter are left as they were, and all indicators are
                // reset.
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                refreshing = false;
                Toast.makeText(getContext(), "Couldn't retrieve pictures at this moment", Toast.LENGTH_SHORT).show();
            }
        });

        // Every request goes through the application's shared queue.
        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();

        // A 12.5 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));

        queue.add(request);
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        picturesView = (RecyclerView) view.findViewById(R.id.grid_pictures_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.grid_loading_bar);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid_feed, container, false);
        bindViews(v);
        return v;
    }
    //Determine By Region
    public static String getRegion(){
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Integer division gives whole minutes, then hours as a double. Example: UTC+5:30 gives
        // 19800000 ms, then 330 min, then 5.5 h, which maps to asia. The offset includes any
        // daylight saving in force now.
        double offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60 / 60.0;
        // Offsets between 3.5 and 4, or beyond ±13 such as +14.0, match no range and fall to the
        // final europe case.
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
        // Created in onCreate so the user id can be read before any load starts.
        prefs = new AppPreferences(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first display both this method and onResume send a request, since onResume follows
        // onViewCreated; each response rebuilds the grid.
        loadingBar.setVisibility(View.VISIBLE);
        if (isNetworkAvailable()) {
            requestPictures();
        } else {
            Toast.makeText(getContext(), "No Network Connected", Toast.LENGTH_SHORT).show();
            loadingBar.setVisibility(View.GONE);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh so the success listener stops the spinner. When
                // offline, the spinner is stopped at once instead.
                refreshing = true;
                if (isNetworkAvailable()) {
                    requestPictures();
                } else {
                    Toast.makeText(getContext(), "No Network Connected", Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Emptied before loading; showPictures refills it only on a success message.
        pictures.clear();
        if(isNetworkAvailable()){
            loadingBar.setVisibility(View.VISIBLE);
            requestPictures();
        }else{
            Toast.makeText(getContext(), "No internet connected", Toast.LENGTH_SHORT).show();
        }
    }
}
