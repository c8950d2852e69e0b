package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static zenrolor.activities.CreateBusinessActivityTest.currentPage;
import static zenrolor.activities.CreateBusinessActivityTest.error;
import static zenrolor.activities.CreateBusinessActivityTest.next;
import static zenrolor.activities.CreateBusinessActivityTest.page;
import static zenrolor.activities.CreateBusinessActivityTest.pickType;

import android.view.View;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;

/** Job 21, creating a point of interest: a typed point without a name stays on the first step. */
@RunWith(RobolectricTestRunner.class)
public class CreatePoiActivityTest {

    @Test
    public void anEmptyNameIsRequired() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            CreatePoiActivity activity = Robolectric.buildActivity(CreatePoiActivity.class).setup().get();
            View base = page(activity, 0);
            pickType(activity, base, "museum");
            next(activity);
            assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_name));
            assertEquals(0, currentPage(activity));
        }
    }
}
