package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import services.MessageService;
import utils.Preference;
import utils.AppState;

/** Friend requests (job 53): opening the requests screen clears the counter, tells the drawer and drops the summary. */
@RunWith(RobolectricTestRunner.class)
public class AllRequestsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetRootDatabase() throws Exception {
        AppState.forgetRootDatabase();
    }

    @Test
    public void openingTheRequestsClearsTheCounterAndTheSummaryNotification() {
        Preference.INSTANCE.setFriendRequestCount(app, 3);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(MessageService.Companion.getXMapFriendRequestsSummaryId(), new Notification.Builder(app, "friends").build());

        AllRequestsActivity activity = Robolectric.buildActivity(AllRequestsActivity.class).setup().get();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.requests_pager)).getAdapter().getCount());
        assertEquals(0, Preference.INSTANCE.getFriendRequestCount(app));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) told |= "incrimentFriendRequest".equals(sent.getAction());
        assertTrue(told);
        assertNull(shadowOf(notifications).getNotification(MessageService.Companion.getXMapFriendRequestsSummaryId()));
    }
}
