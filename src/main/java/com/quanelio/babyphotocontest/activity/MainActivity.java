package com.quanelio.babyphotocontest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.alarmreceiver.AlarmScheduler;
import com.quanelio.babyphotocontest.analytics.AnalyticsTracker;
import com.quanelio.babyphotocontest.application.GlobalApplication;
import com.quanelio.babyphotocontest.notification.AboutUsFragment;
import com.quanelio.babyphotocontest.notification.HomeFragment;
import com.quanelio.babyphotocontest.notification.NotificationFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;
import com.quanelio.babyphotocontest.session.SessionManager;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    AdView adView;
    private ActionBarDrawerToggle drawerToggle;
    private AppPreferences session;
    private AnalyticsTracker tracker;
    private AlarmScheduler alarmScheduler;
    private final Handler handler = new Handler();
    private int adRetryDelay = 3000;
    private int noNetworkRetryDelay = 10000;
    private static Activity activeActivity = null;
    private Runnable adRecaller = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    /**
     * Forwards taps on the navigation drawer items to handleMenuItem
     *
     * @param navigation the drawer's navigation view
     */
    private void setupNavigationListener(NavigationView navigation) {
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                handleMenuItem(menuItem);
                return true;
            }

        });
    }

    /**
     * Handles a tap on a navigation drawer item: shows the home, about us and notification fragments,
     * opens the remove ads screen, shares the app and opens the store pages
     *
     * @param menuItem holds the menu item
     */
    private void handleMenuItem(MenuItem menuItem) {
        if (menuItem.isChecked()) {
            drawerLayout.closeDrawers();
        } else {

            switch (menuItem.getItemId()) {
                case R.id.home:
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        // pop the whole back stack (inclusive)
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        getSupportFragmentManager().popBackStack();
                    }
                    break;

                case R.id.remove_ads:
                    // Show the remove ads layout
                    tracker.logEvent("Nebu_Remove_Ads", "Menu_Tapped");
                    Intent intent = new Intent(MainActivity.this,
                            RemoveAdsActivity.class);
                    intent.putExtra("exit", false);
                    startActivity(intent);
                    break;

                case R.id.about_us:
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0 || getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                                new AboutUsFragment()).addToBackStack(null).commit();
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        getSupportFragmentManager().popBackStack();
                    }
                    break;

                case R.id.notifications:
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0 || getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                                new NotificationFragment()).addToBackStack(null).commit();
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        getSupportFragmentManager().popBackStack();
                    }
                    break;

                case R.id.share:
                    tracker.logEvent("Share_Menu", "Menu_Tapped");
                    String shareMessage = "To take a part in baby photo contest, download this App for free. Here is the link:\n" +
                            "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(share, "Share via"));
                    break;

                case R.id.rate_us:
                    tracker.logEvent("Rate_Us_Menu", "Menu_Tapped");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    break;

                case R.id.more_apps:
                    tracker.logEvent("More_Apps_Menu", "Menu_Tapped");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en")));
                    break;

                default:
                    break;

            }

            drawerLayout.closeDrawers();
        }
    }


    /**
     * Check if a native app is installed or not
     *
     * @param context     is the context
     * @param packageName is the package name of the native app to be checked
     * @return true/false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean appInstalled;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }

        return appInstalled;
    }

    private String getAdErrorMessage(int errorCode) {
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

    public static void finishExisting() {
        if (activeActivity != null) {
            activeActivity.finish();
        }
    }

    private void initViews() {
        // initialize the toolbar and set to default actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw shadow under ActionBar
            float elevation = getResources().getDimension(R.dimen._5sdp);
            toolbar.setElevation(elevation);

        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // remove the tint to keep the icons' own colors
        navigationView.setItemIconTintList(null);

    }

    private ActionBarDrawerToggle createDrawerToggle() {
        // init the drawer toggle
        return new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback));
        builder.setMessage(getString(R.string.feedback_text));

        builder.setPositiveButton(getString(R.string.give_feedback),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        Uri uri = Uri.parse("https://market.android.com/details?id="
                                + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                uri);
                        startActivity(intent);
                        session.setUserFeedback(true);
                    }
                });

        builder.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            session.setCheckFeedback(true);
                            session.setCheckRemoveAds(false);
                            MainActivity.this.finishAffinity();


                        } else {
                            session.setCheckFeedback(true);
                            session.setCheckRemoveAds(false);
                            MainActivity.this.finish();

                        }

                    }
                });

        builder.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        session.setCheckFeedback(true);
                        session.setCheckRemoveAds(false);
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    session.setCheckFeedback(true);
                    session.setCheckRemoveAds(false);
                }
                return true;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        // show the banner only when network is available
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);


        } else {
            adView.setVisibility(View.GONE);
        }
        setupAdListener();
    }

    private void requestAd() {
        if (isNetworkAvailable()) {
            // Initiate a generic request to load it with an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adRetryDelay = noNetworkRetryDelay;
            handler.removeCallbacks(adRecaller);
            handler.postDelayed(adRecaller, adRetryDelay);
        }
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + getAdErrorMessage(errorCode));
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

    private void clearSessionUnlessAdsRemoved() {

        GlobalApplication app = (GlobalApplication) getApplication();
        if (!app.adsRemoved) {
            SessionManager sessionManager = SessionManager.getInstance(MainActivity.this);
            sessionManager.clearSession();
        }
    }

    /**
     * Checks if there is an internet connection
     *
     * @return true/false
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();

    }

    /**
     * Resumes the banner ad and requests a new one right away
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        adView.resume();
        handler.removeCallbacks(adRecaller);
        handler.postDelayed(adRecaller, 0);
    }

    /**
     * Pause the loading ads
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");

        handler.removeCallbacks(adRecaller);
        adView.pause();
    }

    /**
     * Clean up ads
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            GlobalApplication app = (GlobalApplication) getApplication();
            if (!app.adsRemoved) {
                if (!session.isUserFeedback()) {

                    if (!session.isCheckRemoveAds()) {
                        Intent intent = new Intent(MainActivity.this,
                                RemoveAdsActivity.class);
                        intent.putExtra("exit", true);
                        startActivity(intent);
                    } else {
                        if (!session.isCheckFeedback()) {
                            showFeedbackDialog();
                        }
                    }

                } else {
                    Intent intent = new Intent(MainActivity.this,
                            RemoveAdsActivity.class);
                    intent.putExtra("exit", true);
                    startActivity(intent);
                }
            } else if (!session.isUserFeedback()) {
                showFeedbackDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        session = new AppPreferences(this);
        tracker = new AnalyticsTracker(this);
        alarmScheduler = new AlarmScheduler(this);
        activeActivity = this;
        initViews();
        initAds();
        clearSessionUnlessAdsRemoved();
        if (savedInstanceState == null) {
            HomeFragment fragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        // handle drawer navigation
        setupNavigationListener(navigationView);
        drawerToggle = createDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        GlobalApplication app = (GlobalApplication) getApplication();
        if (app.adsRemoved) {
            // hide the second drawer item for subscribed users
            navigationView.getMenu().getItem(1).setVisible(false);
        }

        if (session.isNotification()) {
            int notifyHour = 8;
            int notifyMinute = 0;
            String notifyPeriod = "am";
            Calendar calendar = alarmScheduler.computeAlarmTime(notifyHour, notifyMinute, notifyPeriod);
            alarmScheduler.scheduleDaily(calendar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activeActivity == this) {
            activeActivity = null;
        }
        GlobalApplication app = (GlobalApplication) getApplication();
        if (!app.adsRemoved) {
            // Destroy the AdView.
            destroyAds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication app = (GlobalApplication) getApplication();
        if (!app.adsRemoved) {
            // when the screen goes to sleep or another screen opens.
            pauseAds();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication app = (GlobalApplication) getApplication();
        if (app.adsRemoved) {
            // hide the banner for subscribed users
            adView.setVisibility(View.GONE);
        } else {
            // Resume the AdView.
            startAds();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this);
        }
    }

}
