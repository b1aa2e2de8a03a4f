/*
 * Shows one of the signed-in user's uploaded pictures, with their own avatar and name, the like
 * count, the post time, and a link to the comments. onCreate reads the picture's details from the
 * launching Intent, fills the views, and starts a POST that decides whether the comment link is
 * shown. A popup menu can send a delete POST for the picture, and the screen closes once the
 * server confirms it. A banner ad is driven by a Handler and Runnable pair that onResume starts
 * and onPause stops, and all ad work is skipped while the application's adsRemoved flag is set.
 */
package com.quanelio.babyphotocontest.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImageViewerActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private CircleImageView profilePicture;
  private TextView profileName;
  private ImageButton menuButton;
  private ImageView userPictureView, commentImage;
  /**
   * These strings are filled from Intent extras in onCreate and are not changed afterwards;
   * pictureId and pictureOwnerId are also passed on to CommentsActivity.
   */
  private String pictureId, imageUrl, likes, commentCount, timePosted, pictureOwnerId;
  private ProgressBar imageLoadingBar;
  private TextView likeInfoText, commentInfoText, pictureTimeText;
  /**
   * userSession provides the current user's id, name and avatar URL; analytics records screen
   * views and button taps.
   */
  private AppPreferences userSession;
  private AnalyticsTracker analytics;

  // Showing ads
  AdView adView;
  // The Handler that launches the ad retry, and its Runnable, which
  // asks for a new ad.
  private final Handler handler = new Handler();
  // Default amount of time to retry the ad load (in milliseconds)
  private int adRetryDelayMs = 3 * 1000;
  // Maximum amount of time between ad load attempts (in milliseconds)
  private int adMaxRetryDelayMs = 10 * 1000;
  /**
   * Each run makes one ad attempt through requestAd, which may post this same Runnable again, so a
   * single post can turn into a loop that repeats while offline.
   */
  private Runnable refreshAdRunnable = new Runnable() {
    @Override
    public void run() {
      Log.v("Ads", "Recall");
      requestAd();
    }
  };

  /**
   * initViews must run before anything below touches a view field, and initAds must run before
   * onResume, which uses adView.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_image_viewer);

    // Get the data passed in the intent
    pictureId = getIntent().getStringExtra("picture_id");
    // getStringExtra gives null for a missing key, and time_posted and number_of_comment are later
    // dereferenced, so the caller must supply both.
    imageUrl = getIntent().getStringExtra("image_url");
    likes = getIntent().getStringExtra("likes");
    commentCount = getIntent().getStringExtra("number_of_comment");
    timePosted = getIntent().getStringExtra("time_posted");
    pictureOwnerId = getIntent().getStringExtra("picture_owner_id");

    // Initialize classes
    userSession = new AppPreferences(this);
    analytics = new AnalyticsTracker(this);

    // Start counting the page opens
    analytics.logScreen(this, "User_Profile_Selfie_View_Screen");

    // Initialize all views
    initViews();

    // Initialize Ads
    initAds();

    // Display the profile picture and name
    if (userSession.getProfilePictureUrl().equals("null")) {
      // The stored URL is compared with the literal text "null", which is how an absent avatar is
      // represented here, and a bundled placeholder is shown instead.
      profilePicture.setImageResource(R.drawable.ic_no_profile_picture);
    } else {
      Picasso.with(UserImageViewerActivity.this)
          .load(userSession.getProfilePictureUrl())
          .fit()
          .into(profilePicture);
    }
    // The name and avatar come from the local session rather than from the Intent, so they always
    // show the current user.
    profileName.setText(userSession.getUserName());

    // Show loading icon for the image view
    imageLoadingBar.setVisibility(View.VISIBLE);

    // Display the selfie image
    Picasso.with(UserImageViewerActivity.this)
        .load(imageUrl)
        .into(userPictureView, new Callback() {
          @Override
          public void onSuccess() {
            // Hide the progress bar
            imageLoadingBar.setVisibility(View.GONE);
          }

          @Override
          public void onError() {
            // Hide the progress bar
            imageLoadingBar.setVisibility(View.GONE);

            // Display a toast notification
            Toast.makeText(UserImageViewerActivity.this, "Something went wrong while loading the image", Toast.LENGTH_SHORT).show();
          }
        });

    // Display the likes below the selfie
    likeInfoText.setText("Liked by " + likes + " people");

    // Get the image post time
    String time = timePosted.replace("UTC", "");
    // Every run of non-letters is removed, so only letters remain; for example "12:30:00 PST"
    // becomes " PST". With "UTC" already stripped, a UTC time leaves a single space.
    String timeZone = " " + time.replaceAll("[^A-Za-z]+", "");
    // The formatted time then gets the upper-cased zone letters added; any letters elsewhere in
    // the string would be added here too.
    pictureTimeText.setText(GlobalApplication.getInstance().formatDateString(this, time) + timeZone.toUpperCase());

    // Show the pop up menu
    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPopupMenu(menuButton);
      }
    });

    // Get the user comments
    loadUserComments();

    // Go to comment Screen
    commentImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Track view/comment button tap
        analytics.logEvent("Profile_Comment_Button", "Button_Tapped");

        // Both the icon and the comment text open the same screen with the same two extras and
        // differ only in the analytics event they log.
        Intent intent = new Intent(UserImageViewerActivity.this, CommentsActivity.class);
        intent.putExtra("picture_id", pictureId);
        intent.putExtra("picture_owner_id", pictureOwnerId);
        startActivity(intent);
      }
    });

    commentInfoText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Track view/comment button tap
        analytics.logEvent("Profile_Comment_View", "Button_Tapped");

        Intent intent = new Intent(UserImageViewerActivity.this, CommentsActivity.class);
        intent.putExtra("picture_id", pictureId);
        intent.putExtra("picture_owner_id", pictureOwnerId);
        startActivity(intent);
      }
    });

  }

  /**
   * A new PopupMenu is built on each tap and anchored to the tapped view, so no menu state is kept
   * between taps.
   */
  private void showPopupMenu(final View view) {
    PopupMenu popupMenu = new PopupMenu(UserImageViewerActivity.this, view);

    // Inflate the menu from xml
    popupMenu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, popupMenu.getMenu());

    // setup the menu click listener for each menu item
    popupMenu.setOnMenuItemClickListener(new UserImageViewerActivity.PopupMenuItemClickListener());

    // Show the pop up menu
    popupMenu.show();
  }

  /**
   * Handles only the delete item. Any other id falls through the switch, and the click is still
   * reported as consumed.
   */
  private class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
        case R.id.delete:
          // Track delete image button tap
          analytics.logEvent("Profile_Image_Delete_Button", "Button_Tapped");

          // Make a network request to delete the image
          Map<String, String> parameters = new HashMap<>();
          // The server action is chosen by the "action" key, and the user id and picture id are
          // sent together in one JSON body.
          parameters.put("action", "deleteUserPicture");
          parameters.put("user_id", userSession.getUserId());
          parameters.put("picture_id", pictureId);

          // Convert the data to JSON objects
          JSONObject jsonReq = new JSONObject(parameters);

          // Create a request
          JsonObjectRequest request = new JsonObjectRequest
              (JsonObjectRequest.Method.POST, getString(R.string.backend_url), jsonReq,
                  new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      // A response without a "Response" object is ignored without any message, and
                      // a JSONException while reading it is only logged.
                      if (response.has("Response")) {
                        try {
                          String message = response.getJSONObject("Response").getString("message");
                          // Success is detected by an exact match on the server's message text.
                          // Any other wording, even a success with different text, shows the
                          // generic error toast.
                          if (message.equals("User picture deleted successfully.")) {
                            Toast.makeText(UserImageViewerActivity.this, "Picture deleted", Toast.LENGTH_SHORT).show();
                            // finish() closes this screen because the picture it shows no longer
                            // exists.
                            finish();
                          } else {
                            Toast.makeText(UserImageViewerActivity.this, "There was error while processing your request", Toast.LENGTH_SHORT).show();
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
                  Toast.makeText(UserImageViewerActivity.this, "There was error while processing your request", Toast.LENGTH_SHORT).show();
                }
              }
              );

          RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
          request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
          queue.add(request);


          // Nothing waits for the request here; the toast and finish happen later in the Volley
          // callbacks.
          break;

      }
      // true is returned even for ids not handled above, so the popup treats every item as
      // consumed.
      return true;
    }
  }

  /**
   * Turns the ad listener's AdRequest error codes into readable text for logging; any other code
   * gives an empty string.
   */
  private String getAdErrorMessage(int errorCode) {
    String error = "";
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        error = "Internal error";
        break;
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        error = "Invalid request";
        break;
      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        error = "Network Error";
        break;
      case AdRequest.ERROR_CODE_NO_FILL:
        error = "No fill";
        break;
    }
    return error;
  }

  /**
   * The casts depend on activity_user_image_viewer defining these ids with matching widget types;
   * a missing id would leave the field null and make onCreate fail later.
   */
  private void initViews() {
    // Initialize toolbar
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // Toolbar title
    getSupportActionBar().setTitle(getString(R.string.photo));

    // Set toolbar shadow for Lollipop and above devices
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // View elevation exists only from Lollipop, so older devices get no toolbar shadow.
      toolbar.setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    profilePicture = (CircleImageView) findViewById(R.id.profile_picture);
    profileName = (TextView) findViewById(R.id.profile_name);
    menuButton = (ImageButton) findViewById(R.id.menu_button);
    userPictureView = (ImageView) findViewById(R.id.user_picture_view);
    commentImage = (ImageView) findViewById(R.id.comment_image);
    imageLoadingBar = (ProgressBar) findViewById(R.id.image_loading_bar);
    likeInfoText = (TextView) findViewById(R.id.like_info_text);
    commentInfoText = (TextView) findViewById(R.id.comment_info_text);
    pictureTimeText = (TextView) findViewById(R.id.picture_time_text);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow is handled as a back press, and false is returned in every case.
    switch (item.getItemId()) {
      // Respond to click on the back arrow button
      case android.R.id.home:
        super.onBackPressed();
        break;
    }
    return false;
  }

  /**
   * The response decides only whether the comment link is shown. Its count text comes from the
   * commentCount extra, not from the server.
   */
  private void loadUserComments() {
    // Make a network request to check for the picture's comments
    Map<String, String> parameters = new HashMap<>();
    parameters.put("action", "getUserPictureComments");
    parameters.put("user_id", userSession.getUserId());
    parameters.put("picture_id", pictureId);

    // Convert the data to JSON objects
    JSONObject jsonReq = new JSONObject(parameters);

    // Create a request
    JsonObjectRequest request = new JsonObjectRequest
        (JsonObjectRequest.Method.POST, getString(R.string.backend_url), jsonReq,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                if (response.has("Response")) {
                  try {
                    String message = response.getJSONObject("Response").getString("message");
                    // Any message other than this exact text hides the link, which covers the case
                    // where the picture has no comments.
                    if (message.equals("User comments found!")) {
                      // make the views visible
                      commentInfoText.setVisibility(View.VISIBLE);
                      // Show the comment preview below the image
                      SpannableString spanString;
                      // commentCount "1" gives "View 1 comment", while "5" gives "View all 5
                      // comments"; if the extra is null, this line throws inside the callback.
                      if (commentCount.equals("1")) {
                        spanString = new SpannableString("View " + commentCount + " comment");
                      } else {
                        spanString = new SpannableString("View all " + commentCount + " comments");
                      }
                      // The underline spans the whole text, from index 0 to its length, so the
                      // link looks tappable.
                      spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                      commentInfoText.setText(spanString);
                    } else {
                      // Make the views gone
                      commentInfoText.setVisibility(View.GONE);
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
        }
        );

    RequestQueue queue = GlobalApplication.getInstance().getRequestQueue();
    request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
    queue.add(request);

  }

  /**
   * Ads Stuffs
   */

  private void initAds() {
    // Show Ads - Lookup your AdView in your inflated layout
    adView = (AdView) findViewById(R.id.adView);
    // The view starts hidden and is shown only with a live connection. No ad is requested here;
    // loading waits for startAds in onResume.
    adView.setVisibility(View.GONE);
    if (isNetworkAvailable()) {
      adView.setVisibility(View.VISIBLE);
    } else {
      adView.setVisibility(View.GONE);
    }
    // The listener keeps the banner's visibility in step with load results from then on.
    setAdListener();
  }


  /**
   * Online, one banner load is issued and its outcome arrives in the AdListener. Offline, the
   * Runnable is posted again after adMaxRetryDelayMs, 10 000 ms, and this repeats until a
   * connection appears or pauseAds removes it.
   */
  private final void requestAd() {
    if (isNetworkAvailable()) {
      // Request for banner
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    } else {
      // The delay is raised to the maximum before posting, so every offline retry waits the full
      // 10 seconds.
      adRetryDelayMs = adMaxRetryDelayMs;
      // Clear out any old callbacks.
      handler.removeCallbacks(refreshAdRunnable);
      handler.postDelayed(refreshAdRunnable, adRetryDelayMs);
    }
  }

  private void setAdListener() {
    // Only onAdFailedToLoad and onAdLoaded change the UI; the other callbacks just log.
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        Log.d("Ads", "onAdClosed");
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));
        // A failed load hides the banner, and nothing here schedules another attempt after a
        // failure.
        adView.setVisibility(View.GONE);
      }

      @Override
      public void onAdLeftApplication() {
        Log.d("Ads", "onAdLeftApplication");
      }

      @Override
      public void onAdOpened() {
        Log.d("Ads", "onAdOpened");
      }

      @Override
      public void onAdLoaded() {
        Log.d("Ads", "onAdLoaded");
        // A banner that loads is shown again even if an earlier failure had hidden it.
        adView.setVisibility(View.VISIBLE);
      }
    });
  }


  /**
   * getActiveNetworkInfo returns null when there is no active network, and the null check comes
   * first so that case gives false.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
  }


  /**
   * Called from onResume while ads are not removed. It sets visibility from the current
   * connection, resumes the AdView, and replaces any pending retry with one that runs at once.
   */
  public void startAds() {
    Log.i("Ads", "Starts");
    if (isNetworkAvailable()) {
      adView.setVisibility(View.VISIBLE);
    } else {
      adView.setVisibility(View.GONE);
    }

    // Removing old callbacks before posting keeps at most one pending ad Runnable, so repeated
    // resumes never stack loops.
    adView.resume();
    // Clear out any old callbacks.
    handler.removeCallbacks(refreshAdRunnable);
    // Request a banner ad immediately.
    handler.postDelayed(refreshAdRunnable, 0);
  }

  /**
   * Removing the Runnable stops the offline retry loop, so no load is attempted while the screen
   * is paused.
   */
  public void pauseAds() {
    Log.e("Ads", "Ends");
    handler.removeCallbacks(refreshAdRunnable);
    adView.pause();
  }

  /**
   * After this call adView is null, so any later ad method would fail; it runs only from
   * onDestroy.
   */
  public void destroyAds() {
    Log.e("Ads", "Destroy");
    adView.destroy();
    adView = null;  // Get ready for garbage collection.
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The adsRemoved check mirrors onResume and onPause, so ads are paused and destroyed only for
    // the same state in which they were started.
    if (!((GlobalApplication) getApplication()).adsRemoved) {
      destroyAds();
    }
  }

  @Override
  protected void onResume() {
    // When adsRemoved is set, the banner is hidden and no ad is requested; otherwise startAds begins
    // the request cycle.
    super.onResume();
    // Resume the ad view
    if (((GlobalApplication) getApplication()).adsRemoved) {
      // Hide any ads shown on this page
      adView.setVisibility(View.GONE);
    } else {
      // Show ads
      startAds();
    }

    // The Facebook app-event calls run only on API 15 and above, and onPause makes the matching
    // deactivate call under the same check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      AppEventsLogger.activateApp(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Ads are paused before the app-event deactivation. When adsRemoved is set they were never
    // started, so there is nothing to pause.
    if (!((GlobalApplication) getApplication()).adsRemoved) {
      pauseAds();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      AppEventsLogger.deactivateApp(this);
    }
  }


}
