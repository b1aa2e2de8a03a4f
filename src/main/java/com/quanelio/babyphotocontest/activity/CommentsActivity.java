/*
 * Shows the comments on one picture, whose id and owner id come from the launching intent, and
 * lets the user post a new comment. onCreate binds the views, sets up the banner and starts the
 * first loadComments call. A swipe refresh and every confirmed post run loadComments again, which
 * rebuilds the shared comments list and a fresh adapter from the JSON reply. The banner is started
 * in onResume and paused in onPause unless the application's adsRemoved flag is set. While offline,
 * a Handler runnable keeps retrying the ad load.
 */
package com.quanelio.babyphotocontest.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.adapter.CommentsAdapter;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.model.ContestEntry;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {

    //Variable declarations
    private String userId,userName,pictureId,userLoginId,pictureOwnerId,mode,commentId,commentText,commentDateTime;
    private RelativeLayout noCommentsLayout;
    /**
     * Set only by the swipe listener and cleared by the load response, so the spinner is stopped
     * only when the load came from a swipe.
     */
    private boolean isRefreshing=false;
    private RecyclerView commentsRecycler;
    private ProgressBar loadProgressBar;
    private LinearLayoutManager layoutManager;
    /**
     * Shared between loads and handed to each new CommentsAdapter; it is replaced only when the
     * server reports comments found.
     */
    private ArrayList<ContestEntry> comments=new ArrayList<>();
    private CommentsAdapter commentsAdapter;
    private EditText commentField;
    private ImageButton postButton;
    private AnalyticsTracker analyticsTracker;
    private AppPreferences userSession;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    AdView adView;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, which
     * is the main thread for an Activity.
     */
    private final Handler handler = new Handler();
    /**
     * Never used as a delay itself: loadAd overwrites it with longAdRetryDelay before posting, so
     * offline retries run every 10000 ms.
     */
    private int adRetryDelay = 3000;
    private int longAdRetryDelay = 10000;
    /**
     * Posted with no delay by startAds and re-posted by loadAd while there is no network, forming
     * a retry loop that ends once a load is sent or pauseAds removes it.
     */
    private Runnable adLoadRunnable =new Runnable() {
        @Override
        public void run() {
            Log.v("Ads","Recall");
            loadAd();
        }
    };

    /**
     * The four AdRequest error codes get a readable label; any other code returns an empty
     * string, so the log line shows only its prefix.
     */
    private  String describeAdError(int code) {
        String errorMessage = "";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";  // No ad to show
                break;
        }
        return errorMessage;
    }


    //User defined functions
    //Initialize all views of this activity.
    private void initViews()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.comment));

        // View.setElevation exists only from API 21, hence the version gate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.comments_refresh_layout);
        noCommentsLayout=(RelativeLayout)findViewById(R.id.no_comments_layout);
        commentsRecycler=(RecyclerView)findViewById(R.id.comments_view);
        loadProgressBar=(ProgressBar)findViewById(R.id.comments_load_bar);
        commentField=(EditText)findViewById(R.id.write_comment_field);
        postButton=(ImageButton)findViewById(R.id.post_button);

    }

    //Loads all the comments on the current picture from the server
    private void loadComments()
    {
        //Parameters
        HashMap<String,String> map=new HashMap<>();
        // The request body carries only the action name and the picture id; a null pictureId from
        // a missing extra goes in as is.
        map.put("action","getPictureComments");
        map.put("picture_id",pictureId);

        //Initialize the POST request object
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //Stops the refresh
                if(isRefreshing)
                {
                    isRefreshing=false;
                    refreshLayout.setRefreshing(false);
                }

                // Runs for every reply, including one without a "Response" key, so the list shows
                // whatever entries it already held.
                loadProgressBar.setVisibility(View.GONE);
                commentsRecycler.setVisibility(View.VISIBLE);
                noCommentsLayout.setVisibility(View.GONE);

                if(response.has("Response"))
                {
                    try {
                        // The server message must match this exact text; any other message leaves
                        // the old list in place but hides it and shows the empty-state layout.
                        if(response.getJSONObject("Response").getString("message").equals("Picture comments found!"))
                        {
                            JSONArray commentArray=response.getJSONArray("Comments");
                            // Clearing before the loop makes a reload replace the entries rather
                            // than append. If a JSONException is thrown partway, only the entries
                            // parsed before it remain.
                            comments.clear();
                            for(int i=0;i<commentArray.length();i++)
                            {
                                JSONObject commentObject=commentArray.getJSONObject(i);
                                // getString throws if a key is missing, which aborts the loop at
                                // that comment.
                                userId=commentObject.getString("user_id");
                                userLoginId=commentObject.getString("user_login_id");
                                userName=commentObject.getString("name");
                                mode=commentObject.getString("mode");
                                commentId=commentObject.getString("comment_id");
                                commentText=commentObject.getString("comment");
                                commentDateTime=commentObject.getString("comment_date_time");

                                ContestEntry contestEntry=new ContestEntry();
                                contestEntry.setId(userId);
                                contestEntry.setEmail(userLoginId);
                                contestEntry.setName(userName);
                                contestEntry.setCity(mode); //Used this for mode
                                contestEntry.setCountry(commentId); //Used this for commentId
                                contestEntry.setPhotoUrl(commentText); //Used this for commentText
                                contestEntry.setStatus(commentDateTime); //Used this for commentDateTime

                                comments.add(contestEntry);
                            }
                        }else{
                            commentsRecycler.setVisibility(View.GONE);
                            noCommentsLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The adapter and layout manager are rebuilt on every reply, so the list is
                // rebound from scratch rather than updated in place.
                commentsAdapter=new CommentsAdapter(CommentsActivity.this,pictureOwnerId,comments);
                layoutManager=new LinearLayoutManager(CommentsActivity.this);
                commentsRecycler.setLayoutManager(layoutManager);
                // Tells RecyclerView that its own size does not change with the adapter's
                // contents.
                commentsRecycler.setHasFixedSize(true);

                commentsRecycler.setAdapter(commentsAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the progress bar and the refresh, and says the load failed; the list keeps
                // what it showed.
                error.printStackTrace();
                isRefreshing=false;
                refreshLayout.setRefreshing(false);
                loadProgressBar.setVisibility(View.GONE);
                Toast.makeText(CommentsActivity.this,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
            }
        });

        //Execute the request
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sets the initial banner visibility from connectivity and attaches the listener. No request
     * is sent here; loading starts when onResume calls startAds.
     */
    private void initAds() {

        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);


        if(isNetworkAvailable()) {

            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        setupAdListener();

    }

    private void loadAd() {


        // Connectivity is checked again on each attempt, because the runnable can fire long after
        // it was scheduled.
        if(isNetworkAvailable()) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

        } else {

            // Example: the first offline attempt changes adRetryDelay from 3000 to 10000, so this
            // retry fires 10000 ms later.
            adRetryDelay = longAdRetryDelay;

            // Removing the pending runnable first keeps at most one retry queued.
            handler.removeCallbacks(adLoadRunnable);
            handler.postDelayed(adLoadRunnable, adRetryDelay);
        }
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                // The banner is shown only after a successful load, even if connectivity had
                // already made it visible.
                adView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int code) {
                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(code));
                // A failed load hides the banner and schedules nothing, so the next try comes only
                // from the next startAds.
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");


            }

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");

            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // All three must hold; a null active network means no connection at all.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable());
    }

    /**
     * Call this method when ads need to be started.
     */
    public void startAds() {
        Log.i("Ads", "Starts");


        if(isNetworkAvailable()) {

            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }


        adView.resume();


    // Remove-then-post with zero delay runs loadAd on a later pass of the main loop, after
    // onResume returns, and repeated resumes never queue two loads.
    handler.removeCallbacks(adLoadRunnable);
    handler.postDelayed(adLoadRunnable, 0);
    }

    /**
     * Call this method when ads need to be paused.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
       // Cancels any pending offline retry so a paused screen does not keep trying to load.
       handler.removeCallbacks(adLoadRunnable);
        adView.pause();

    }


    public void destroyAds() {
        Log.e("Ads", "Destroy");

        adView.destroy();
        // After this adView is null; it is called only from onDestroy and only for users who have
        // not removed ads.
        adView=null;

    }

    //Activity functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        pictureId=getIntent().getStringExtra("picture_id");
        pictureOwnerId=getIntent().getStringExtra("picture_owner_id");

        //Initialize user session
        userSession=new AppPreferences(this);

        //Initialize analytics
        analyticsTracker=new AnalyticsTracker(this);
        analyticsTracker.logScreen(this,"Comment_Activity"); //Log Analytics

        //Call functions
        initViews();

        // This must run in onCreate, before onResume, because onResume and startAds dereference
        // adView.
        initAds();

        // Shown for the initial load; the load reply hides it.
        loadProgressBar.setVisibility(View.VISIBLE);
        loadComments();

        //Actions
        //Refresh Layout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as a swipe refresh so the reply knows to stop the spinner.
                isRefreshing=true;
                loadComments();
            }
        });

        //Post comment button
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check internet connectivity
                if (isNetworkAvailable())
                {
                    //Check if text field is empty or only whitespace
                    if(commentField.getText().length()==0)
                    {
                        Toast.makeText(CommentsActivity.this,"Please write something in order to comment",Toast.LENGTH_SHORT).show();
                    }else if(commentField.getText().toString().matches("\\s*"))
                    {
                        Toast.makeText(CommentsActivity.this,"Please write something in order to comment",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        analyticsTracker.logEvent("Comment_Post_Button","Button_Tapped");

                        //Parameters
                        String text=commentField.getText().toString();
                        HashMap<String,String> map=new HashMap<>();
                        map.put("action","addUserPictureComments");
                        map.put("user_id",userSession.getUserId());
                        map.put("picture_id",pictureId);
                        map.put("comment",text);
                        // The comment time is taken from the device clock, not assigned by the
                        // server.
                        map.put("comment_date_time", GlobalApplication.getInstance().currentDateTime());

                        //Initialize the post request object
                        postButton.setEnabled(false);
                        JsonObjectRequest postRequest=new JsonObjectRequest(Request.Method.POST, getString(R.string.backend_url),
                                new JSONObject(map), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // It is re-enabled before the message is checked, so any reply,
                                // success or not, unlocks posting.
                                postButton.setEnabled(true);

                                if(response.has("Response"))
                                {
                                    try {
                                        // Only this exact message, spelling included, counts as
                                        // success; anything else shows the generic error toast.
                                        if(response.getJSONObject("Response").getString("message").
                                                equals("User commment on picture added successfully."))
                                        {

                                            //Hide soft keyboard
                                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);

                                            //Reload the comments after adding
                                            loadProgressBar.setVisibility(View.VISIBLE);
                                            loadComments();
                                            // The field is cleared only after the server confirms,
                                            // so a failed post keeps the typed text.
                                            commentField.setText("");
                                        }else{
                                            Toast.makeText(CommentsActivity.this,"Something went wrong while processing your request",Toast.LENGTH_SHORT).show();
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
                                postButton.setEnabled(true);
                            }
                        });
                        GlobalApplication.getInstance().getRequestQueue().add(postRequest);
                    }
                }
                else{
                    // Connectivity is checked before any validation, so an offline tap never
                    // reaches the empty-text checks.
                    Toast.makeText(CommentsActivity.this,"No internet connected",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // adsRemoved is read on every lifecycle call; when it is set, no pause, start or destroy
        // reaches the banner.
        if(((GlobalApplication) getApplication()).adsRemoved)
        {

        }else{
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the system back button.
                super.onBackPressed();
        }
        // Returns false for every item, including home after it has been handled.
        return false;
    }

    //Lifecycle Functions
    @Override
    protected void onPause() {
        super.onPause();


        if(((GlobalApplication) getApplication()).adsRemoved)
        {

        }else{
            pauseAds();

        }

        // Gated to API 15 and above; onResume makes the matching activateApp call under the same check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(((GlobalApplication) getApplication()).adsRemoved)
        {
            // Users who removed ads never see the banner, and no load is scheduled for them.
            adView.setVisibility(View.GONE);

        }else{
            startAds();
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }

    }
}
