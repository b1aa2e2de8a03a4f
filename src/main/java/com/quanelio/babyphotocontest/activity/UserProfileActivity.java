/*
 * Shows the signed-in user's profile screen. It fills the name, city and country from stored
 * preferences and loads the profile picture, sets up a two-page feed pager (grid and list) behind
 * a sliding tab bar, and offers a logout that asks for confirmation first. On API 21 and later the
 * screen opens and closes with a circular reveal of revealLayout, centred on half the x and y
 * passed in the intent; closing only finishes the activity once the hide animation ends. The
 * banner ad follows the lifecycle: onResume, onPause and onDestroy call resumeAds, pauseAds and
 * destroyAds only while the application's adsRemoved flag is false. A Handler reposts loadAd every
 * ten seconds while no network is available.
 */
package com.quanelio.babyphotocontest.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.notification.GridFeedFragment;
import com.quanelio.babyphotocontest.notification.ListFeedFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.tabclass.SlidingTabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as userSession, revealLayout, tabLayout and adView stay null until onCreate runs
 * initViews and initAds, so every other method assumes onCreate has completed.
 */
public class UserProfileActivity extends AppCompatActivity {
    private AppPreferences userSession;
    private CircleImageView profileImage;
    /**
     * Holds the last URL handed to the image loader; the success callbacks write it back to
     * preferences.
     */
    private String profilePictureUrl;
    private ProgressBar loadingBar;
    private TextView nameText, countryText;
    private AnalyticsTracker analytics;
    private LinearLayout revealLayout, logoutButton;
    private RelativeLayout noPicturesLayout;
    /**
     * Reveal centre read from the intent extras "x" and "y" in onCreate. Both default to 0, and
     * both animations halve them before use.
     */
    private int revealX = 0;
    private int revealY = 0;

    /**
     * Created while the activity is constructed on the main thread, so adRecallRunnable runs there
     * and may touch adView.
     */
    private final Handler handler = new Handler();
    AdView adView;

    /**
     * Values are in milliseconds: 3 * 1000 = 3000 and 10 * 1000 = 10000. loadAd overwrites adDelay
     * with adRetryDelay before each retry, so retries are spaced 10 seconds apart.
     */
    private int adDelay = 3 * 1000, adRetryDelay = 10 * 1000;
    /**
     * Posted by resumeAds and by loadAd itself. removeCallbacks is called before every post, so at
     * most one recall is pending at a time.
     */
    private Runnable adRecallRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAd();
        }
    };

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;


    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private NestedScrollView nestedScrollView;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showWithReveal(int x, int y) {
        // The coordinates are halved before they become the circle centre, e.g. x=800, y=400 gives
        // a centre at (400, 200) inside revealLayout.
        x /= 2;
        y /= 2;

        // get the final radius for the clipping circle
        float finalRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, x, y, 0, finalRadius);

        // make the view visible and start the animation
        anim.setDuration(500);
        // Visibility must be set before start, because onCreate leaves the layout INVISIBLE until
        // this reveal runs.
        revealLayout.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Pager adapter for the two feeds. getItem builds a new fragment on every call instead of reading
     * the fragments list: position 0 gives a GridFeedFragment, 1 a ListFeedFragment, and any other
     * position null. The list only sets the count returned by getCount, so the two addFragment calls in
     * setupViewPager are what make the pager show two pages.
     */
    static class FeedPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new GridFeedFragment();
                    break;
                case 1:
                    fragment = new ListFeedFragment();
                    break;
            }
            return fragment;
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Pages have no text title; the tab bar shows icons instead, set through
         * setIconResourceArray in onCreate.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        FeedPagerAdapter adapter = new FeedPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new GridFeedFragment());
        adapter.addFragment(new ListFeedFragment());
        viewPager.setAdapter(adapter);
    }


    /**
     * Follows the response along entry, then gphoto$thumbnail, then $t to get the thumbnail URL,
     * and hands that URL to the image loader with profileImage as the target. Only a response
     * without the entry key takes the placeholder path below. A JSONException is printed and
     * otherwise ignored.
     */
    private void loadProfileFromJson(JSONObject jObj) {
        if (jObj.has("entry")) {
            try {
                JSONObject entry = jObj.getJSONObject("entry");
                if (entry.has("gphoto$thumbnail")) {
                    try {
                        JSONObject thumbnail = entry.getJSONObject("gphoto$thumbnail");
                        if (thumbnail.has("$t")) {
                            profilePictureUrl = thumbnail.getString("$t");
                            // The callback's onSuccess hides the spinner and saves the URL to preferences.
                            // Its onError hides the spinner, shows a toast, stores "null" and sets the
                            // placeholder drawable.
                            Picasso.with(this).load(profilePictureUrl).into(profileImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    //Success
                                    loadingBar.setVisibility(View.GONE);
                                    userSession.setProfilePictureUrl(profilePictureUrl);
                                }

                                @Override
                                public void onError() {
                                    //Error
                                    loadingBar.setVisibility(View.GONE);
                                    Toast.makeText(UserProfileActivity.this, "Failed to load Profile Picture", Toast.LENGTH_SHORT).show();
                                    // Stores the literal text "null", not a Java null, matching
                                    // the failure paths in fetchUserEntry and the else branch
                                    // below.
                                    userSession.setProfilePictureUrl("null");
                                    profileImage.setImageResource(R.drawable.ic_no_profile_picture);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingBar.setVisibility(View.GONE);
            userSession.setProfilePictureUrl("null");
            profileImage.setImageResource(R.drawable.ic_no_profile_picture);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void hideWithReveal(int x, int y) {
        // Uses the same halving as showWithReveal, so the circle shrinks back to the point it grew
        // from.
        x /= 2;
        y /= 2;

        // get the initial radius for the clipping circle
        int initialRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());

        // create the animation (the final radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(revealLayout, x, y, initialRadius, 0);

        // make the view invisible when the animation is done
        anim.setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // finish runs only after the 500 ms collapse. That is why onBackPressed and the home
            // item call this method instead of finishing directly on API 21 and later.
            @Override
            public void onAnimationEnd(Animator animation) {
                revealLayout.setVisibility(View.INVISIBLE);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // start the animation
        anim.start();
    }


    /**
     * Turns Google Mobile Ads error codes into text for the log line in onAdFailedToLoad; any
     * other code gives an empty string.
     */
    private String getErrorMessage(int errorCode) {

        String errorMessage = "";

        switch (errorCode) {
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
                errorMessage = "No fill";
                break;
        }
        return errorMessage;
    }

    /**
     * Must run after setContentView, because every lookup here uses the inflated layout. The
     * offset listener reads the name from userSession, which onCreate creates before calling this.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        revealLayout = (LinearLayout) findViewById(R.id.reveal_layout);
        logoutButton = (LinearLayout) findViewById(R.id.logout_button);
        noPicturesLayout = (RelativeLayout) findViewById(R.id.no_pictures_layout);


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        collapsingToolbar.setTitle(" ");

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int totalScrollRange = -1;

            // While the app bar is fully expanded (offset 0) the toolbar title is a single space,
            // so it looks blank. Any scroll away from 0 shows the stored name as the title.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) totalScrollRange = appBarLayout.getTotalScrollRange();
                if (verticalOffset == 0) {
                    collapsingToolbar.setTitle(" ");
                } else {
                    collapsingToolbar.setTitle(userSession.getUserName());
                }
            }
        });

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Stretches the scroll content to at least the viewport height, so the pager or the
        // empty-state layout fills the space below the header.
        nestedScrollView.setFillViewport(true);
        loadingBar = (ProgressBar) findViewById(R.id.profile_picture_loading_bar);
        profileImage = (CircleImageView) findViewById(R.id.profile_picture);
        nameText = (TextView) findViewById(R.id.profile_name);
        countryText = (TextView) findViewById(R.id.profile_country);
        tabLayout = (SlidingTabLayout) findViewById(R.id.feed_type_tab);
        viewPager = (ViewPager) findViewById(R.id.feed_type_pager);

    }

    /**
     * Requests the user's album entry as JSON, keyed by the stored user id. A response goes to
     * loadProfileFromJson. A failure prints the error, hides the spinner, stores "null" and shows
     * the placeholder, the same result as a response without entry.
     */
    private void fetchUserEntry() {
        String url = "http://picasaweb.google.com/data/entry/api/user/" + userSession.getUserId() + "?alt=json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadProfileFromJson(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        loadingBar.setVisibility(View.GONE);
                        userSession.setProfilePictureUrl("null");
                        profileImage.setImageResource(R.drawable.ic_no_profile_picture);
                    }
                }
                );

        // The request receives a 12.5 s DefaultRetryPolicy with no retries before it is added to the
        // application's shared queue.
        RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0f));
        queue.add(jsObjRequest);
    }

    /**
     * The view starts GONE and is shown only when a network is present. The listener then shows it
     * when an ad loads and hides it again when loading fails.
     */
    private void initAds() {
        //Ads get id
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        if (isNetworkAvailable())
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);

        setAdListener();
    }

    private final void loadAd() {
        // With a network, an ad request is sent at once. Without one, nothing loads and
        // adRecallRunnable is rescheduled 10000 ms later, so polling continues until a network
        // appears or pauseAds removes the callback.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {

            adDelay = adRetryDelay;
            handler.removeCallbacks(adRecallRunnable);
            handler.postDelayed(adRecallRunnable, adDelay);
        }


    }

    private void setAdListener() {
        // Only load success and load failure change visibility; the other callbacks just log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ads", "onAdFailedToLoad: " + getErrorMessage(errorCode));
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has dismissed any
                // overlays and returns to the app.
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user's action causes an
                // application to be launched and pauses your app.
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }


    //Show's empty state image if there is no pictures in feeds
    public void showEmptyState(boolean isEmpty) {
        // Swaps the tab bar and pager for noPicturesLayout; passing false brings the feeds back
        // and hides the empty state.
        if (isEmpty) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noPicturesLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            noPicturesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null.
     * Otherwise it returns true only if that network is both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Sets visibility from the current network state and calls adView.resume(). It then replaces any
     * pending recall with an immediate one, so loadAd runs on the next handler turn.
     */
    public void resumeAds() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable())
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);

        adView.resume();
        handler.removeCallbacks(adRecallRunnable);
        handler.postDelayed(adRecallRunnable, 0);
    }

    /**
     * Cancels the pending recall first, so loadAd cannot fire while the screen is paused, then
     * calls adView.pause().
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallRunnable);
        adView.pause();

    }

    /**
     * adView is set to null after adView.destroy(), so no ad method may be called after this. onDestroy
     * guards the call with the same adsRemoved check as onResume and onPause.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    @Override
    public void onBackPressed() {
        // On API 21 and later the back key plays the hide animation, and its end listener finishes
        // the activity; older versions use the default back handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            hideWithReveal(revealX, revealY);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_profile);
        // If the extras are missing, the centre stays at (0, 0), the top-left corner of
        // revealLayout both before and after halving.
        revealX = getIntent().getIntExtra("x", 0);
        revealY = getIntent().getIntExtra("y", 0);
        userSession = new AppPreferences(this);
        analytics = new AnalyticsTracker(this);
        analytics.logScreen(this, "User_Profile_Screen");
        initViews();
        initAds();

        // The reveal needs revealLayout measured, because its width and height size the circle and
        // are 0 before the first layout. The listener removes itself on the first layout change,
        // so the reveal plays once even when later layouts happen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealLayout.setVisibility(View.INVISIBLE);
            final View rootLayout = findViewById(android.R.id.content);
            rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    showWithReveal(revealX, revealY);
                }
            });
        }


        // The spinner stays indeterminate until one of the picture callbacks hides it.
        loadingBar.setIndeterminate(true);
        //Loads profile picture depending on the login type
        if (userSession.getMode().equals("0")) {
            // Login type "0" uses the URL already stored in preferences, while type "1" fetches it
            // over the network through fetchUserEntry.
            profilePictureUrl = userSession.getProfilePictureUrl();
            // Unlike the JSON path, this failure callback keeps the stored URL and does not set
            // the placeholder.
            Picasso.with(this).load(profilePictureUrl).into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                    //Success
                    loadingBar.setVisibility(View.GONE);
                    userSession.setProfilePictureUrl(profilePictureUrl);
                }

                @Override
                public void onError() {
                    //Error
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(UserProfileActivity.this, "Failed to load Profile Picture", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (userSession.getMode().equals("1")) {
            //From Picasa Web Album

            fetchUserEntry();
        }

        //Setup Sliding tab
        Integer[] tabIconArray
                = new Integer[]{R.drawable.ic_grid, R.drawable.ic_list};
        //Sets user details
        nameText.setText(userSession.getUserName());
        // Joins city and country with ", ", so empty values still show the separator, e.g. just ",
        // " when both are empty.
        countryText.setText(userSession.getUserCity() + ", " + userSession.getUserCountry());
        // The icon order matches the pager pages: index 0 is grid for GridFeedFragment and 1 is
        // list for ListFeedFragment. setViewPager is called last, after the icon and colour
        // settings.
        setupViewPager(viewPager);
        tabLayout.setIconsEnabled(true);
        tabLayout.setIconResourceArray(tabIconArray);
        tabLayout.setTabViewIconColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setTabViewSelectedIconColor(getResources().getColor(R.color.grayish));
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.grayish));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

        // Logout goes through an AlertDialog. The positive button, labelled with the log_out
        // string, clears the session; Cancel only dismisses the dialog.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Logout_Button", "Button_Tapped");
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        UserProfileActivity.this);
                builder.setTitle(getString(R.string.log_out));
                builder.setMessage(getString(R.string.logout_message));
                builder.setPositiveButton(getString(R.string.log_out),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Login type "0" (Facebook) also logs out of Facebook before clearing.
                                // Both branches then set the logged-in flag to false and every
                                // stored profile field to an empty string.
                                if (userSession.getMode().equals("0")) {
                                    FacebookSdk.sdkInitialize(getApplicationContext());
                                    LoginManager.getInstance().logOut();
                                    userSession.setLoginStatus(false);
                                    userSession.setUserId("");
                                    userSession.setUserName("");
                                    userSession.setUserCity("");
                                    userSession.setUserCountry("");
                                    userSession.setMode("");
                                    userSession.setProfilePictureUrl("");
                                } else {
                                    userSession.setLoginStatus(false);
                                    userSession.setUserId("");
                                    userSession.setUserName("");
                                    userSession.setUserCity("");
                                    userSession.setUserCountry("");
                                    userSession.setMode("");
                                    userSession.setProfilePictureUrl("");
                                }
                                Toast.makeText(UserProfileActivity.this, "You have been logged out", Toast.LENGTH_SHORT).show();
                                // Closes this screen directly, without the hide animation.
                                finish();

                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });


    }

    @Override
    protected void onDestroy() {
        // Ads are only started when adsRemoved is false, so destroyAds is guarded the same way.
        super.onDestroy();
        //Destroy ad

        if (!((GlobalApplication) getApplication()).adsRemoved)
            destroyAds();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    hideWithReveal(revealX, revealY);
                else
                    finish();
                break;

        }
        // Returns false for every item, including home after the close has started.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Pause ad
        if (!((GlobalApplication) getApplication()).adsRemoved)
            pauseAds();

        // deactivateApp here and activateApp in onResume are paired under the same ICE_CREAM_SANDWICH_MR1 check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            AppEventsLogger.deactivateApp(UserProfileActivity.this);
    }

    @Override
    protected void onResume() {
        // When adsRemoved is true the ad is hidden and never loaded, and no recall is scheduled.
        super.onResume();
        //Resume ad

        if (((GlobalApplication) getApplication()).adsRemoved)
            adView.setVisibility(View.GONE);
        else

            resumeAds();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            AppEventsLogger.activateApp(UserProfileActivity.this);
    }
}
