/*
 * Robolectric tests for the contest screen: the list of current entries, the previous winners,
 * like and unlike, the report menu, the comments link and the region-specific picture locations.
 * open() signs a user in, starts ContestActivity and polls until each RecyclerView has exactly the
 * expected number of laid-out children. The tall screen qualifier lets that child count equal the
 * item count. Rows are found by their profile_name text rather than by position. Like icons are
 * compared by the drawable resource they were created from. Likes, reports and comment targets are
 * confirmed by reading back the state of the server object kept in the field.
 */
package com.quanelio.babyphotocontest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.activity.CommentsActivity;
import com.quanelio.babyphotocontest.activity.ContestActivity;
import com.quanelio.babyphotocontest.model.PhotoDetails;
import com.quanelio.babyphotocontest.model.UserProfile;
import com.quanelio.babyphotocontest.notification.HomeFragment;
import com.quanelio.babyphotocontest.notification.ListFeedFragment;

import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

// A tall screen, so every entry and winner row is laid out at once.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ContestScreenTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /** Signs the user in and opens the contest screen as home does, waiting for both lists. */
    private ContestActivity open(String userId, int entries, int winners) {
        StandIn.signIn(RuntimeEnvironment.getApplication(), userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContestActivity.class)
                .putExtra("x", 360).putExtra("y", 600);
        ContestActivity activity = Robolectric.buildActivity(ContestActivity.class, intent).setup().get();
        RecyclerView entriesView = activity.findViewById(R.id.contest_entries_view);
        RecyclerView winnersView = activity.findViewById(R.id.previous_winners_view);
        // Both counts must match at the same moment. Because shown() returns -1 until an adapter
        // is attached, an expected count of 0 cannot pass before the lists have loaded.
        StandIn.waitUntil(() -> shown(entriesView) == entries && shown(winnersView) == winners);
        return activity;
    }

    private static int shown(RecyclerView list) {
        // -1 stands apart from a real row count. With no adapter yet, the list has no children,
        // and a plain count would read 0.
        return list.getAdapter() == null ? -1 : list.getChildCount();
    }

    /** The row of the given list whose profile_name reads name. */
    private static View row(ContestActivity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row with a matching name wins. A duplicate name would always give the
            // earliest row.
            if (text(row, R.id.profile_name).equals(name)) return row;
        }
        // Throwing makes a missing row fail the test with the name in its message, instead of a
        // null view failing further down.
        throw new AssertionError("no row for " + name);
    }

    private static View entry(ContestActivity activity, String owner) {
        return row(activity, R.id.contest_entries_view, owner);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so the icon
        // can be compared with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheCurrentEntriesAndThePreviousWinners() {
        // User "2" sees three entries and two previous winners from the seed data.
        ContestActivity activity = open("2", 3, 2);

        View alice = entry(activity, "Alice Brown");
        // The like count is put into the text as it is: one like reads "Liked by 1 people", and no
        // singular form is used.
        assertEquals("Liked by 2 people", text(alice, R.id.like_info_text));
        assertEquals("View all 2 comments", text(alice, R.id.comment_info_text));
        // User "2" already likes this entry, so it shows ic_like.
        assertEquals(R.drawable.ic_like, icon(alice));
        View bob = entry(activity, "Bob Green");
        assertEquals("Liked by 1 people", text(bob, R.id.like_info_text));
        // An entry with no comments hides the comment link instead of showing a zero count.
        assertEquals(View.GONE, bob.findViewById(R.id.comment_info_text).getVisibility());
        assertEquals(R.drawable.ic_not_liked, icon(bob));
        assertEquals("Liked by 0 people", text(entry(activity, "Carol White"), R.id.like_info_text));

        RecyclerView winners = activity.findViewById(R.id.previous_winners_view);
        // Winners are laid out with the most recent contest first.
        View latest = winners.getChildAt(0);
        assertEquals("Alice Brown", text(latest, R.id.profile_name));
        // The contest name and date texts start with a space.
        assertEquals(" Summer Giggles", text(latest, R.id.contest_name));
        // Only "August 31" is fixed, so the surrounding weekday or year formatting may vary.
        assertTrue(text(latest, R.id.contest_date).matches(" .*August 31.*"));
        View earlier = winners.getChildAt(1);
        assertEquals("Carol White", text(earlier, R.id.profile_name));
        assertEquals(" Spring Smiles", text(earlier, R.id.contest_name));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(analyticsLogged("screen Contest_Screen"));
    }

    /** Whether the analytics log holds an entry starting with text. */
    private static boolean analyticsLogged(String text) {
        // Only log entries tagged FirebaseAnalytics are searched. A prefix match lets any
        // parameters after the screen or event name pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(text)) return true;
        }
        return false;
    }

    @Test
    public void likeThenUnlikeUpdatesTheIconCountAndServer() {
        // User "1" has not liked the entry with picture id "6".
        ContestActivity activity = open("1", 3, 2);

        entry(activity, "Carol White").findViewById(R.id.like_button).performClick();
        // Waiting on the server counter ensures the request has finished. The row is then looked
        // up again rather than reused.
        StandIn.waitUntil(() -> server.pictures.get("6").likedCounter == 1);
        View carol = entry(activity, "Carol White");
        assertEquals(R.drawable.ic_like, icon(carol));
        assertEquals("Liked by 1 people", text(carol, R.id.like_info_text));
        // A like record's status is "1" when liked and "0" after an unlike. The record stays in
        // the server list, so the wait below checks for "0" rather than for its absence.
        assertEquals("1", likeStatus("6", "1"));
        assertTrue(analyticsLogged("event Contest_Picture_Like_Button"));

        carol.findViewById(R.id.like_button).performClick();
        StandIn.waitUntil(() -> server.pictures.get("6").likedCounter == 0 && "0".equals(likeStatus("6", "1")));
        carol = entry(activity, "Carol White");
        assertEquals(R.drawable.ic_not_liked, icon(carol));
        assertEquals("Liked by 0 people", text(carol, R.id.like_info_text));
    }

    @Test
    public void aLikeOrUnlikeThatFailsIsUndone() {
        // Both like endpoints fail, covering a first like on an entry that was not liked and a
        // change to a like that exists.
        server.failing.put("addUserPictureLike", 503);
        server.failing.put("updateUserPictureLike", 503);
        ContestActivity activity = open("2", 3, 2);

        entry(activity, "Bob Green").findViewById(R.id.like_button).performClick();
        // The like button is disabled while its request is in flight, so it turning enabled again
        // signals that the failed reply has been handled.
        StandIn.waitUntil(() -> entry(activity, "Bob Green").findViewById(R.id.like_button).isEnabled());
        View bob = entry(activity, "Bob Green");
        assertEquals(R.drawable.ic_not_liked, icon(bob));
        // The icon and the count are back to what they were before the click, one like and not
        // liked.
        assertEquals("Liked by 1 people", text(bob, R.id.like_info_text));

        entry(activity, "Alice Brown").findViewById(R.id.like_button).performClick();
        StandIn.waitUntil(() -> entry(activity, "Alice Brown").findViewById(R.id.like_button).isEnabled());
        View alice = entry(activity, "Alice Brown");
        assertEquals(R.drawable.ic_like, icon(alice));
        assertEquals("Liked by 2 people", text(alice, R.id.like_info_text));
        assertEquals("Something went wrong while processing your request", ShadowToast.getTextOfLatestToast());
    }

    private String likeStatus(String pictureId, String userId) {
        for (StandInServer.Like like : server.likes) {
            // Returns the first record for the pair, or null when that user never liked the
            // picture.
            if (like.pictureId.equals(pictureId) && like.userId.equals(userId)) return like.status;
        }
        return null;
    }

    @Test
    public void reportRaisesTheServersCountAndSaysSo() {
        ContestActivity activity = open("1", 3, 2);

        entry(activity, "Bob Green").findViewById(R.id.menu_button).performClick();
        // The looper is idled so the popup window has been added before popupList reads the window
        // list.
        shadowOf(activity.getMainLooper()).idle();
        ListView menu = popupList(activity);
        // Item 0 is the report entry, as popupList has just checked.
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));

        // Picture "5" belongs to the entry just reported. The count goes from 0 to 1.
        StandIn.waitUntil(() -> server.pictures.get("5").inappropriateCount == 1);
        StandIn.waitUntil(() -> "Image reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list of the popup menu window that the menu button opened. */
    private static ListView popupList(ContestActivity activity) {
        // The popup is the most recently added window, so the last view in the window manager's
        // list is searched.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = find(windows.get(windows.size() - 1));
        assertEquals(activity.getString(R.string.contest_report),
                ((android.view.MenuItem) list.getAdapter().getItem(0)).getTitle().toString());
        return list;
    }

    private static ListView find(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void commentLinkOpensTheCommentsOfThatPicture() {
        ContestActivity activity = open("2", 3, 2);

        entry(activity, "Alice Brown").findViewById(R.id.comment_info_text).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), started.getComponent().getClassName());
        // Picture "4" is owned by user "1", and both ids are passed on to the comments screen.
        assertEquals("4", started.getStringExtra("picture_id"));
        assertEquals("1", started.getStringExtra("picture_owner_id"));
    }

    @Test
    public void picturesAreTheCopiesOfTheDevicesRegion() {
        // The default time zone is process-wide, so it is restored in finally to keep later tests
        // unaffected.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Each row gives a zone id, the bucket suffix expected in picture locations, and the
            // region name. For example, America/Chicago maps to "usa" and "_us/".
            for (String[] zone : new String[][] {{"Asia/Tokyo", "_as/", "asia"}, {"America/Chicago", "_us/", "usa"}, {"UTC", "_eu/", "europe"}}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
                // Both fragments must derive the same region from the default time zone that the
                // contest screen uses.
                assertEquals(zone[2], new HomeFragment().currentRegion());
                assertEquals(zone[2], new ListFeedFragment().getRegion());
                ContestActivity activity = open("1", 3, 2);
                RecyclerView entries = activity.findViewById(R.id.contest_entries_view);
                // FeedAdapter keeps the picture location in each entry's name field, which is why
                // getName is checked for the bucket.
                for (UserProfile entry : ((FeedAdapter) entries.getAdapter()).pictures) {
                    assertTrue(entry.getName(), entry.getName().contains("sample-bucket" + zone[1]));
                }
                RecyclerView winners = activity.findViewById(R.id.previous_winners_view);
                // For the previous winners, the location is checked in the note field.
                for (PhotoDetails winner : ((PreviousWinnerAdapter) winners.getAdapter()).winners) {
                    assertTrue(winner.getNote(), winner.getNote().contains("sample-bucket" + zone[1]));
                }
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void withoutPicturesBothListsStayEmpty() {
        // With every picture removed, open() only returns once both adapters are attached and show
        // no rows. Reaching the end of the test is the assertion.
        server.pictures.clear();
        open("1", 0, 0);
    }
}
