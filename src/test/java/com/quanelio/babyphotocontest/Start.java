/*
 * Drives the app's launch through Robolectric and prints the first screen's state once the winner
 * area has settled. The activity class comes from the package manager's launch intent, and
 * Robolectric builds and sets it up in one step. A wait on view visibility and the winner drawable
 * comes next, and only then is anything read from the screen. The printout covers the application
 * class, the toolbar title, which picture fills the winner area, whether sharing is offered, and
 * the labels of the home tiles.
 */
package com.quanelio.babyphotocontest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.activity.MainActivity;
import com.quanelio.babyphotocontest.notification.HomeFragment;
import com.quanelio.babyphotocontest.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): brings up the stand-in server, then launches the app under Robolectric as
 * the phone would (the manifest's GlobalApplication, then its launcher activity, MainActivity),
 * waits for the first screen to load and prints what it shows. Not part of the test suite (its
 * name matches no test pattern); run it with: mvn -o -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {
    @Test
    public void firstScreen() throws Exception {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named directly,
        // so the cast to MainActivity on the next line fails if the launcher entry points at
        // another activity.
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(first, launch).setup().get();
        View loading = activity.findViewById(R.id.winner_picture_load_layout);
        ImageView winner = activity.findViewById(R.id.contest_winner_image);
        View badge = activity.findViewById(R.id.winner_badge);
        // The loading layout going away is not enough: while the badge shows, the winner picture
        // may still be loading, so the wait also holds until the ImageView carries a
        // BitmapDrawable. With no winner the badge is gone and the wait ends at once.
        StandIn.waitUntil(() -> loading.getVisibility() == View.GONE
                && (badge.getVisibility() == View.GONE || winner.getDrawable() instanceof BitmapDrawable));

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        System.out.println();
        System.out.println("Application: " + app.getClass().getName() + ", first screen: " + first.getSimpleName());
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());
        if (badge.getVisibility() == View.VISIBLE) {
            String[] urls = new AppPreferences(app).getWinnerPictureUrl().split("\\+");
            // The stored winner URL holds copies joined by '+', and the region picks one: asia
            // takes index 0, usa index 2, and any other region index 1, so a region of europe with
            // three copies prints the middle one.
            String url = urls["asia".equals(home.currentRegion()) ? 0 : "usa".equals(home.currentRegion()) ? 2 : 1];
            System.out.println("Winner area: the latest contest winner's picture ("
                    + winner.getDrawable().getIntrinsicWidth() + "x" + winner.getDrawable().getIntrinsicHeight()
                    + ", " + home.currentRegion() + " copy " + url + ") with the winner badge");
        } else {
            System.out.println("Winner area: the cover picture (no winner)");
        }
        System.out.println("Share button: " + (activity.findViewById(R.id.share_image_button).getVisibility() == View.VISIBLE
                ? "shown (the winner is signed in)" : "hidden (the winner is not signed in)"));
        GridView grid = activity.findViewById(R.id.home_grid_view);
        StringBuilder tiles = new StringBuilder("Home tiles:");
        // Only the grid's current child views are read, so a tile the GridView has not laid out
        // would not appear in the printed list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            tiles.append(i == 0 ? " " : " | ")
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText());
        }
        System.out.println(tiles);
        System.out.println();
    }
}
