/*
 * Robolectric tests for the comments screen: loading the comments of a picture, the empty state, a
 * load failure, posting, refusing blank text, and who may delete which comment. setUp signs in
 * user "1" for every test. One test signs in user "2" before opening the screen. rows() waits
 * until the list shows exactly the given count, then renders each row as "name: text" so the whole
 * list is compared in one assertion. The server's comments list is read back to confirm what was
 * stored or removed.
 */
package com.quanelio.babyphotocontest.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanelio.babyphotocontest.R;
import com.quanelio.babyphotocontest.StandIn;
import com.quanelio.babyphotocontest.activity.CommentsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        // Every test starts as user "1", the owner of picture "4". A test that needs another
        // viewer signs in again before open().
        StandIn.signIn(RuntimeEnvironment.getApplication(), "1");
    }

    /** Opens the screen with the extras FeedAdapter sends. */
    private CommentsActivity open(String pictureId, String ownerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("picture_id", pictureId).putExtra("picture_owner_id", ownerId);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(CommentsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.comments_view);
    }

    /** Waits until the list shows {@code count} rows and returns them as "name: text". */
    private static List<String> rows(CommentsActivity activity, int count) {
        RecyclerView list = list(activity);
        // The adapter check keeps a count of 0 from passing before loading has finished.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.profile_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.comment)).getText());
        }
        return rows;
    }

    @Test
    public void listsThePicturesComments() {
        CommentsActivity activity = open("4", "1");
        // Picture "4" has two seed comments, listed in this order.
        assertEquals(List.of("Bob Green: So cute!", "Carol White: Lovely smile"), rows(activity, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.no_comments_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.comments_load_bar).getVisibility());
    }

    @Test
    public void aPictureWithoutCommentsShowsTheEmptyState() {
        CommentsActivity activity = open("5", "2");
        View empty = activity.findViewById(R.id.no_comments_layout);
        // Picture "5" has no comments, so the empty layout appears and the list is hidden.
        StandIn.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void commentsFailingToLoadStopTheProgressAndSaySo() {
        server.failing.put("getPictureComments", 503);
        CommentsActivity activity = open("4", "1");
        View progress = activity.findViewById(R.id.comments_load_bar);
        StandIn.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Something went wrong while processing your request", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postingStoresTheCommentAndReloadsTheList() {
        CommentsActivity activity = open("5", "2");
        EditText field = (EditText) activity.findViewById(R.id.write_comment_field);
        field.setText("Adorable");
        activity.findViewById(R.id.post_button).performClick();

        assertEquals(List.of("Alice Brown: Adorable"), rows(activity, 1));
        // The input field is cleared after a successful post.
        assertEquals("", field.getText().toString());
        // The new comment is the last one in the server list, stored for the signed-in user "1".
        StandInServer.Comment stored = server.comments.get(server.comments.size() - 1);
        assertEquals(List.of("5", "1", "Adorable"), List.of(stored.pictureId, stored.userId, stored.text));
        assertEquals(View.GONE, activity.findViewById(R.id.no_comments_layout).getVisibility());
    }

    @Test
    public void aBlankCommentIsRefusedAndNothingIsSent() {
        CommentsActivity activity = open("4", "1");
        rows(activity, 2);
        EditText field = (EditText) activity.findViewById(R.id.write_comment_field);
        View post = activity.findViewById(R.id.post_button);
        // A string of only spaces and a newline counts as blank, the same as an empty string.
        for (String blank : new String[] {"", "  \n "}) {
            // Toasts are reset so each pass checks its own toast rather than one left by the pass
            // before.
            ShadowToast.reset();
            field.setText(blank);
            post.performClick();
            assertEquals("Please write something in order to comment", ShadowToast.getTextOfLatestToast());
            assertTrue(post.isEnabled());
        }
        // Idling 500 ms gives any delayed request time to run. The server must still hold its
        // three seed comments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, server.comments.size());
    }

    @Test
    public void anAuthorDeletesTheirOwnCommentButNotAnothersOnAnothersPicture() {
        StandIn.signIn(RuntimeEnvironment.getApplication(), "2");
        CommentsActivity activity = open("4", "1");
        rows(activity, 2);
        RecyclerView list = list(activity);
        // User "2" is not the owner of picture "4", so long-pressing a comment by another author
        // opens no menu.
        assertNull(longPress(list.getChildAt(1)));

        ListView menu = findList(longPress(list.getChildAt(0)).getContentView().getRootView());
        assertEquals("Delete", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // Item 0 is Delete, as the check above shows.
        menu.performItemClick(null, 0, 0);

        assertEquals(List.of("Carol White: Lovely smile"), rows(activity, 1));
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        // Comment "1" is the one just deleted, and it is gone from the server.
        assertFalse(server.comments.stream().anyMatch(c -> c.id.equals("1")));
        // The only row left was written by another author, so it gives no menu either.
        assertNull(longPress(list.getChildAt(0)));
    }

    @Test
    public void thePicturesOwnerGetsTheMenuOnEveryComment() {
        CommentsActivity activity = open("4", "1");
        rows(activity, 2);
        // The owner of the picture gets the menu on both comments, whoever wrote them.
        assertNotNull(longPress(list(activity).getChildAt(0)));
        assertNotNull(longPress(list(activity).getChildAt(1)));
    }

    /** Long-presses a row; returns the pop-up menu it opened, or null. */
    private static PopupWindow longPress(View row) {
        // The latest popup is compared before and after the press. Only a new window that is
        // showing counts as opened by this row. With no popup at all, both reads are null and the
        // result is null.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row.performLongClick();
        PopupWindow after = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return after != before && after.isShowing() ? after : null;
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
