package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zenrolor.activities.CreateBusinessActivityTest.currentPage;
import static zenrolor.activities.CreateBusinessActivityTest.error;
import static zenrolor.activities.CreateBusinessActivityTest.next;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.pickType;
import static zenrolor.activities.CreateBusinessActivityTest.type;

import android.content.Intent;
import android.view.View;
import authentication.signin.AuthenticationActivity;
import com.mapbox.mapboxsdk.geometry.LatLng;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;

/** Job 22, creating a virtual store: its store step refuses a bad website, and a signed-out user is sent to sign in. */
@RunWith(RobolectricTestRunner.class)
public class CreateAppActivityTest {

    @Test
    public void aBadPublisherWebsiteIsRefusedOnTheStoreStep() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAppActivity.class)
                    .putExtra(CreateXPointActivityBase.keyCoordinates, new LatLng(40.4155, -3.7074));
            CreateAppActivity activity = Robolectric.buildActivity(CreateAppActivity.class, intent).setup().get();
            View base = page(activity, 0);
            pickType(activity, base, "games");
            type(base, R.id.et_name, "Pixel Games");
            for (int step = 1; step <= 4; step++) {
                next(activity);
                assertEquals(step, currentPage(activity));
            }

            View store = page(activity, 4);
            type(store, R.id.et_publisher_website, "pixel games");
            next(activity);
            assertEquals(activity.getString(R.string.validate_false_website), error(store, R.id.txt_input_layout_publisher_website));
            assertNull(shadowOf(activity).getNextStartedActivity());

            type(store, R.id.et_publisher_website, "https://pixel.example");
            next(activity);
            assertNull(error(store, R.id.txt_input_layout_publisher_website));
            assertEquals(AuthenticationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
