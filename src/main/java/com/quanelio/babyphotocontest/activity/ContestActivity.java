/*
 * Shows the current contest: its entries (FeedAdapter: like, unlike, report, comments) above the
 * previous winners (PreviousWinnerAdapter). Both lists come from the backend (getContestPictures
 * and getPreviousWinners); each picture URL arrives as the '+' triple and is reduced to the device's
 * region as the feed fragments do. Home and sign-in open it with the reveal centre x/y, the upload
 * task with from_upload. The banner follows the lifecycle unless the application's adsRemoved flag
 * (ads removed) is set.
 */
package com.quanelio.babyphotocontest.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.adapter.FeedAdapter;
import com.quanelio.babyphotocontest.adapter.PreviousWinnerAdapter;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.model.PhotoDetails;
import com.quanelio.babyphotocontest.model.UserProfile;
import com.quanelio.babyphotocontest.notification.GridFeedFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestActivity extends AppCompatActivity {

    private LinearLayout revealLayout;
    private RecyclerView entriesView, winnersView;
    private ArrayList<UserProfile> entries = new ArrayList<>();
    private ArrayList<PhotoDetails> winners = new ArrayList<>();
    private AppPreferences userSession;
    private AnalyticsTracker analytics;
    AdView adView;
    /**
     * Reveal centre from the extras "x" and "y" (0 when absent), halved like the other screens.
     */
    private int revealX = 0;
    private int revealY = 0;
    /**
     * True when the upload task opened this screen right after an entry was added.
     */
    private boolean fromUpload = false;

    /**
     * Draws the circular reveal from the halved centre out to a radius equal to the layout's
     * larger side, so a 720x1280 layout opened with x=600, y=400 grows from (300, 200) to radius
     * 1280 over 500 ms. It reads measured sizes, so it must run after layout, as onCreate
     * arranges.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showWithReveal(int x, int y) {
        float finalRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, x / 2, y / 2, 0, finalRadius);
        anim.setDuration(500);
        revealLayout.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Sets up the toolbar with an up arrow and gives both lists a vertical layout manager. It must
     * run before the reveal listener and before loadEntries and loadWinners, which use the views
     * it finds.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contest_title));

        revealLayout = (LinearLayout) findViewById(R.id.reveal_layout);
        entriesView = (RecyclerView) findViewById(R.id.contest_entries_view);
        winnersView = (RecyclerView) findViewById(R.id.previous_winners_view);
        entriesView.setLayoutManager(new LinearLayoutManager(this));
        winnersView.setLayoutManager(new LinearLayoutManager(this));
    }

    // The URL value holds the Asia, Europe and USA copies joined by '+'; this picks the region's one.
    private String regionUrl(String pictureUrl) {
        // Splitting "a+b+c" with region "europe" gives ["a", "b", "c"] and returns "b". Any region
        // other than "asia" or "europe" takes the third part.
        String[] urlParts = pictureUrl.split("\\+");
        String region = GridFeedFragment.getRegion();
        if (region.equals("asia")) {
            return urlParts[0];
        } else if (region.equals("europe")) {
            return urlParts[1];
        } else {
            return urlParts[2];
        }
    }

    /**
     * Posts the params as a JSON body to the backend URL through the application's shared Volley
     * queue. On a network or server error the stack trace is only printed and the listener never
     * runs, so that list's adapter is never set.
     */
    private void sendRequest(HashMap<String, String> params, Response.Listener<JSONObject> listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                new JSONObject(params), listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    //Loads the current contest's entries; the list stays empty when the server finds none
    private void loadEntries() {
        // user_id lets the server fill like_status for the signed-in user.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getContestPictures");
        params.put("user_id", userSession.getUserId());

        sendRequest(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing first keeps a second response from doubling the list.
                entries.clear();
                try {
                    // Any other message leaves the list empty; the adapter below is still set, so
                    // an empty list is shown.
                    if (response.getJSONObject("Response").getString("message").equals("Contest pictures found!")) {
                        JSONArray pictures = response.getJSONArray("Pictures");
                        for (int i = 0; i < pictures.length(); i++) {
                            JSONObject picture = pictures.getJSONObject(i);
                            // The fields FeedAdapter reads, as its comments name them
                            UserProfile entry = new UserProfile();
                            entry.setId(picture.getString("picture_id"));
                            // setName takes the region's URL of the picture, not a name.
                            entry.setName(regionUrl(picture.getString("picture_url")));
                            entry.setPictureUrl(picture.getString("name")); //Owner's name
                            entry.setCountry(picture.getString("user_login_id")); //Owner's login id
                            entry.setMode(picture.getString("mode")); //Owner's login mode
                            entry.setCity(picture.getString("user_id")); //Owner's user id
                            entry.setStatus(picture.getString("like_status")); //Liked by the current user
                            entry.setToken(picture.getString("liked_counter"));
                            entry.setSecret(picture.getString("no_of_comments"));
                            entry.setNote(picture.getString("date_time_posted"));
                            entry.setLabel(picture.getString("inappropriate_count"));
                            entries.add(entry);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is set on every response rather than notifying the old one.
                entriesView.setAdapter(new FeedAdapter(ContestActivity.this, entries));
            }
        });
    }

    //Loads the winners of the ended contests, newest first
    private void loadWinners() {
        HashMap<String, String> params = new HashMap<>();
        // Unlike loadEntries, no user id is sent, so the reply does not depend on who is signed
        // in.
        params.put("action", "getPreviousWinners");

        sendRequest(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing for the same reason as in loadEntries.
                winners.clear();
                try {
                    if (response.getJSONObject("Response").getString("message").equals("Previous winners found!")) {
                        JSONArray winnerArray = response.getJSONArray("Winners");
                        for (int i = 0; i < winnerArray.length(); i++) {
                            JSONObject winner = winnerArray.getJSONObject(i);
                            PhotoDetails details = new PhotoDetails();
                            details.setKeyword(winner.getString("name"));
                            details.setTag(winner.getString("user_login_id"));
                            details.setExtra(winner.getString("mode"));
                            // The region's URL goes into the note field, where
                            // PreviousWinnerAdapter gets the picture.
                            details.setNote(regionUrl(winner.getString("picture_url")));
                            details.setCaption(winner.getString("contest_name"));
                            details.setDescription(winner.getString("contest_date"));
                            winners.add(details);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even after a failed or empty reply, leaving the winners list empty.
                winnersView.setAdapter(new PreviousWinnerAdapter(ContestActivity.this, winners));
            }
        });
    }

    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        // Hidden up front when offline; the listener below then shows or hides it from the result
        // of each load.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + errorCode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        // Read before initViews so the reveal listener already has the centre.
        revealX = getIntent().getIntExtra("x", 0);
        revealY = getIntent().getIntExtra("y", 0);
        fromUpload = getIntent().getBooleanExtra("from_upload", false);
        userSession = new AppPreferences(this);
        analytics = new AnalyticsTracker(this);
        // Each creation of the screen is logged as one Contest_Screen view.
        analytics.logScreen(this, "Contest_Screen");
        initViews();
        initAds();

        // The reveal needs the measured layout, so it starts on the first layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealLayout.setVisibility(View.INVISIBLE);
            findViewById(android.R.id.content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed at once so later layout passes, such as the lists filling in, do not
                    // replay the reveal.
                    v.removeOnLayoutChangeListener(this);
                    showWithReveal(revealX, revealY);
                }
            });
        }

        // The lists are only requested when a network is available at creation; nothing retries
        // them later, so an offline start leaves both lists unset until the screen is created
        // again.
        if (isNetworkAvailable()) {
            loadEntries();
            loadWinners();
        } else {
            Toast.makeText(this, "No internet connected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed();
                return true;
        }
        // Items other than up go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After an upload the upload and filter screens are still below this one, so back
        // returns to MainActivity, as UploadPictureActivity does after a notification launch.
        if (fromUpload) {
            // CLEAR_TOP removes the screens stacked above an existing MainActivity instead of
            // adding a new one on top.
            Intent homeIntent = new Intent(ContestActivity.this, MainActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume, so a purchase made on another screen hides the banner
        // here when the user returns.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            // resume() is paired with the pause() in onPause under the same flag check.
            adView.resume();
            if (isNetworkAvailable()) {
                // A fresh ad is requested on each resume while online. The listener from initAds
                // shows the banner on success and hides it on failure.
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
        // Pairs with deactivateApp in onPause so Facebook's app events see when this screen is in
        // the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when ads are removed, matching onResume, which neither resumes nor loads the
        // banner in that case.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            adView.pause();
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed only while ads are on, mirroring the checks in onResume and
        // onPause.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            adView.destroy();
        }
    }
}
