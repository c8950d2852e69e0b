package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.textfield.TextInputLayout;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import net.talrolor.xmap.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;

/** Job 20, creating a business: the first step checks the ID (and the server's word on it), type and name. */
@RunWith(RobolectricTestRunner.class)
public class CreateBusinessActivityTest {

    private LocalServers servers;

    @Before
    public void startTheServers() throws Exception {
        servers = LocalServers.start();
    }

    @After
    public void stopTheServers() throws Exception {
        servers.close();
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static View page(FragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    static int currentPage(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    static void next(Activity activity) {
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static String error(View page, int layoutId) {
        CharSequence error = ((TextInputLayout) page.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    static void pickType(Activity activity, View page, String type) throws InterruptedException {
        Intent picker = null;
        for (int i = 0; i < 250 && picker == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page.findViewById(R.id.btn_select_type).performClick();
            picker = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", type));
    }

    static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void anIdWithASpaceIsRefused() {
        CreateBusinessActivity activity = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        View base = page(activity, 0);
        type(base, R.id.et_id, "a b");
        next(activity);
        assertEquals(activity.getString(R.string.only_numbers_and_letters), error(base, R.id.txt_input_layout_id));
        assertEquals(0, currentPage(activity));
    }

    @Test
    public void idTypeAndNameAreCheckedInTurnBeforeTheAddressStep() throws Exception {
        CreateBusinessActivity activity = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        View base = page(activity, 0);
        type(base, R.id.et_id, "");
        next(activity);
        assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_id));
        type(base, R.id.et_id, "corner-bakery_1234567890123456789012");
        next(activity);
        assertEquals(activity.getString(R.string.max_numbers_of_characters, "35"), error(base, R.id.txt_input_layout_id));

        type(base, R.id.et_id, "corner-bakery_1");
        next(activity);
        assertNull(error(base, R.id.txt_input_layout_id));
        assertEquals(activity.getString(R.string.select_type_from_list, activity.getString(R.string.x_point_type_business)),
                snackbar(activity.getWindow().getDecorView()));

        pickType(activity, base, "restaurant");
        assertEquals("restaurant", ((TextView) base.findViewById(R.id.txt_selected_type)).getText().toString());
        next(activity);
        assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_name));
        type(base, R.id.et_name, "ab");
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(base, R.id.txt_input_layout_name));
        type(base, R.id.et_name, "Corner Bakery");
        next(activity);
        assertEquals(1, currentPage(activity));
    }

    @Test
    public void anIdTheServerRefusesHoldsTheFormUntilAFreeOneIsTyped() throws Exception {
        CreateBusinessActivity activity = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        View base = page(activity, 0);
        pickType(activity, base, "cafe");
        type(base, R.id.et_name, "Corner Bakery");
        type(base, R.id.et_id, "cornerbakery");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> error(base, R.id.txt_input_layout_id) != null);
        next(activity);
        assertEquals(0, currentPage(activity));

        type(base, R.id.et_id, "corner-bakery-2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> {
            next(activity);
            return currentPage(activity) == 1;
        });
        assertNull(error(base, R.id.txt_input_layout_id));
    }
}
