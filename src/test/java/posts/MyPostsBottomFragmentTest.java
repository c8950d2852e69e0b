/*
 * Drives the main screen's drawer into the signed-in user's post list and then acts on the first
 * post. The helper myPosts selects the drawer's myPosts item, waits for MyPostsBottomFragment and
 * for its RecyclerView to hold two items, and both tests start from that list. The second test
 * binds row 0 by hand and clicks it to get PostDetailsBottomFragment. It follows the edit button's
 * started intent into a PostsActivity and saves a changed title, then deletes from the same
 * details sheet, checking each result against the server's v1/post/list answer. Each test runs
 * inside a LocalServers try-with-resources block, so the servers are closed even when an assertion
 * fails.
 */
package posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Calls;
import stubs.server.LocalServers;
import utils.MainScreen;

/** My posts from the drawer, and a post's details sheet, which edits and deletes the post. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsBottomFragmentTest {

    /**
     * Returns the list only after its adapter counts exactly two items; any other count makes the
     * wait's assertion fail instead of handing back a partly loaded list.
     */
    private static RecyclerView myPosts(MainActivity activity) throws Exception {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // Calls the activity's navigation handler directly with the myPosts menu item instead of
        // tapping the drawer.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.myPosts));
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, MyPostsBottomFragment.class) != null));
        // The RecyclerView is looked up once here; the lambda below keeps that same view and
        // re-reads its adapter on each check.
        RecyclerView list = MainScreen.find(activity, MyPostsBottomFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(MainScreen.waitUntil(() -> list.getAdapter().getItemCount() == 2));
        return list;
    }

    @Test
    public void theDrawerListsMyPosts() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The token signedInWithUserData returns is not kept, since this test checks only the
            // shown rows.
            MainScreen.signedInWithUserData("alice", "wonder-land");
            RecyclerView list = myPosts(MainScreen.open(MainScreen.launcher()));
            // The settle lets the bound rows render before their texts are collected.
            MainScreen.settle(300);
            String texts = MainScreen.shownTexts(list).toString();
            // Passing texts as the message puts every shown text into the failure report.
            assertTrue(texts, texts.contains("New bakery hours") && texts.contains("Market tips"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostsDetailsEditAndDeleteThePost() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The token is kept so the server's post list can be read directly after the edit and
            // after the delete.
            String token = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            RecyclerView list = myPosts(activity);
            @SuppressWarnings("rawtypes") RecyclerView.Adapter adapter = list.getAdapter();
            // The row is created and bound by hand from adapter position 0 instead of being read
            // from the laid-out list, so no child has to be laid out for the click to work.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            // The click on the bound row is what opens PostDetailsBottomFragment, awaited next.
            row.itemView.performClick();
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, PostDetailsBottomFragment.class) != null));
            PostDetailsBottomFragment details = MainScreen.find(activity, PostDetailsBottomFragment.class);

            details.getView().findViewById(net.talrolor.calldoctors.R.id.edit).performClick();
            // A one-element array lets the lambda store the intent it found, because a lambda can
            // only capture effectively final locals.
            Intent[] edit = new Intent[1];
            // Each check takes the next started intent, so intents without a post extra are
            // skipped until the editor's intent comes up.
            assertTrue(MainScreen.waitUntil(() -> (edit[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && edit[0].hasExtra("post")));
            // The editor is built from the captured intent, so it receives the post to edit
            // through its post extra.
            Activity editor = Robolectric.buildActivity(PostsActivity.class, edit[0]).setup().get();
            TextView title = editor.findViewById(R.id.txt_title);
            // The pre-filled title and type show that the editor loaded the first post.
            assertEquals("New bakery hours", title.getText().toString());
            assertEquals("Recommendation", ((TextView) editor.findViewById(R.id.txt_selected_type)).getText().toString());
            title.setText("Bakery hours");
            editor.findViewById(net.talrolor.calldoctors.R.id.save_button).performClick();
            // The server is read only after the editor is finishing, so the save has run before
            // the check.
            assertTrue(MainScreen.waitUntil(editor::isFinishing));
            // pageData index 0 is taken as the edited post, so the check depends on the server
            // listing it first.
            JsonObject edited = Calls.api(token, "v1/post/list", "{}").getAsJsonObject().getAsJsonArray("pageData")
                    .get(0).getAsJsonObject();
            // A changed title with an unchanged type shows that the save sent the new title and
            // kept the existing type.
            assertEquals("Bakery hours", edited.get("title").getAsString());
            assertEquals("Recommendation", edited.get("type").getAsString());

            // Delete is pressed on the details sheet held from before the edit, not on a newly
            // found one.
            details.getView().findViewById(net.talrolor.calldoctors.R.id.delete).performClick();
            // The settle lets the confirmation dialog appear before ShadowDialog.getLatestDialog
            // reads it; on the next line its negative button is the one that confirms the
            // deletion.
            MainScreen.settle(200);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // The server list dropping from two posts to one shows that the delete reached it; the
            // IOException from the call inside the lambda is rethrown as an AssertionError because
            // the condition lambda does not declare it.
            assertTrue(MainScreen.waitUntil(() -> {
                try {
                    return Calls.api(token, "v1/post/list", "{}").getAsJsonObject().getAsJsonArray("pageData").size() == 1;
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }));
            // The remaining post must not be the edited one, so it was the first post that got
            // removed.
            assertFalse(Calls.api(token, "v1/post/list", "{}").toString().contains("Bakery hours"));
        }
    }
}
