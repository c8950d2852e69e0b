package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.navigation.NavigationView;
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
import utils.Preference;

/** Edit my photo and account page (job 54): from the drawer header, the photo is deleted on the server and in the
 *  stored user, and the account page opens in the browser with the access token. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void thePhotoIsDeletedAndTheAccountPageOpensWithTheToken() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            String first = Calls.passwordGrant("alice", "wonder-land").get("access_token").getAsString();
            Calls.api(first, "v1/user/uploadavatar", "{}");
            String token = MainScreen.signedInWithUserData("alice", "wonder-land");
            MainActivity main = MainScreen.open(MainScreen.launcher());
            ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0)
                    .findViewById(R.id.profile_edit_event).performClick();
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();

            activity.findViewById(R.id.profile_image).performClick();
            AlertDialog photo = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(3, photo.getListView().getAdapter().getCount());
            photo.getListView().performItemClick(null, 2, 2);
            assertTrue(MainScreen.waitUntil(() -> Preference.INSTANCE.getUser(activity).getLogoUrl().isEmpty()));
            assertEquals("", Calls.api(token, "v1/user/mydata", "{}").getAsJsonObject().get("avatarurl").getAsString());
            shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);

            activity.findViewById(R.id.view_my_app_net_id).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(token, browser.getData().getQueryParameter("token"));
        }
    }
}
