/*
 * Drives the discover panel of the main screen with real touches and clicks, through helpers that
 * ExploreFragmentTest also uses. openCities waits for the DiscoverFragment and stored cities, taps
 * the pin inside the MotionLayout, and draws frames until the city chooser is shown. It then opens
 * DiscoverCitiesDialog. cityNames, rows and titles read the lists, and tap and tapItem act on
 * them. The tests pick a city and page its feed, filter cities by country, and recreate the
 * activity while the dialog is up.
 */
package discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import core.main.MainActivity;
import discover.activities.DiscoverCitiesDialog;
import discover.fragments.DiscoverFragment;
import discover.models.Discover;
import discover.models.DiscoverPresenter;
import discover.recycler_view.DiscoverAdapterBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.Preference;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;

/**
 * City feed: on the main screen, with no location, the user opens the discover panel, picks a city among the
 * cities, sees its feed from the discover stand-in (newest first), the next page at the feed's end, and opens a
 * place's sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DiscoverFragmentTest {

    /** Opens the main screen, waits for the cities to be stored, taps the discover panel's pin and the city chooser. */
    static DiscoverFragment openCities(MainActivity activity) throws Exception {
        // A last-update value of 0 means no cities are stored yet, so the chooser would open
        // empty.
        assertTrue(MainScreen.waitUntil(() -> discover(activity) != null && discover(activity).getView() != null
                && Preference.INSTANCE.getDiscoverLastUpdate(activity) != 0L));
        View main = MainScreen.mainFragment(activity).requireView();
        View pin = main.findViewById(R.id.discoverPin);
        View motion = main.findViewById(R.id.motionLayout);
        // Centre of the pin in its parent's coordinates; for example, a left of 100 and a width of
        // 40 give x = 120.
        float x = pin.getLeft() + pin.getWidth() / 2f;
        float y = pin.getTop() + pin.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, sharing one downTime, form a single tap
        // for the MotionLayout.
        motion.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        motion.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        DiscoverFragment discover = discover(activity);
        View cities = discover.requireView().findViewById(R.id.container_cities_list);
        // The panel moves as its frames are drawn.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        // Each poll draws the main view into a small bitmap so the transition advances; the result
        // is not asserted here, so the assert below can report progress and the pin's position.
        MainScreen.waitUntil(() -> {
            main.draw(frame);
            return cities.isShown();
        });
        assertTrue("the pin opens the discover panel: " + ((androidx.constraintlayout.motion.widget.MotionLayout) motion)
                .getProgress() + " " + pin.getTop() + " " + pin.getHeight(), cities.isShown());
        // Opens the chooser, then waits until its dialog's recycler has laid out at least one row.
        cities.performClick();
        assertTrue(MainScreen.waitUntil(() -> citiesList(discover) != null && citiesList(discover).getChildCount() > 0));
        return discover;
    }

    /**
     * Returns null until the main fragment exists, which lets openCities keep polling instead of
     * failing.
     */
    static DiscoverFragment discover(MainActivity activity) {
        if (MainScreen.mainFragment(activity) == null) return null;
        return (DiscoverFragment) MainScreen.mainFragment(activity).getChildFragmentManager().findFragmentById(R.id.discover);
    }

    static RecyclerView citiesList(DiscoverFragment discover) {
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            // Only a dialog that has already created its Dialog counts; the recycler id comes from
            // the net.talrolor.calldoctors R class.
            if (f instanceof DiscoverCitiesDialog && ((DiscoverCitiesDialog) f).getDialog() != null) {
                return ((DiscoverCitiesDialog) f).getDialog().findViewById(net.talrolor.calldoctors.R.id.recycler_view);
            }
        }
        return null;
    }

    /** The shown texts of the rows of a list. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row of a list that shows the text, scrolling the list of cities to it. */
    static void tap(RecyclerView list, String text) throws Exception {
        // For cities the name is looked up in the adapter's data, so a city below the visible rows
        // can still be scrolled to; an unknown name returns without a tap or an error.
        if (list.getAdapter() instanceof discover.recycler_view.DiscoverCityAdapter) {
            List<String> names = cityNames(list);
            if (names.contains(text)) tapItem(list, names.indexOf(text));
            return;
        }
        // Other lists match any shown text inside a laid-out row, and the first match is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainScreen.shownTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " is not shown in " + MainScreen.shownTexts(list));
    }

    static List<String> cityNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (discover.models.City city : ((discover.recycler_view.DiscoverCityAdapter) list.getAdapter()).getCurrentList()) {
            names.add(city.getCity());
        }
        return names;
    }

    /** The titles of a feed's items, "more" for the item that loads the next page. */
    static List<String> titles(RecyclerView feed) {
        List<String> titles = new ArrayList<>();
        // getCurrentList is the whole feed, laid out or not; a null payload is the next-page row,
        // and an item with no event, post or place shows its type, as "meonmap" does for Madrid.
        for (DiscoverPresenter presenter : ((DiscoverAdapterBase) feed.getAdapter()).getCurrentList()) {
            Discover item = presenter.getPayload();
            if (item == null) titles.add("more");
            else if (item.getEvent() != null) titles.add(item.getEvent().getTitle());
            else if (item.getPost() != null) titles.add(item.getPost().getTitle());
            else if (item.getXPoint() != null) titles.add(item.getXPoint().getTitle());
            else titles.add(item.getType());
        }
        return titles;
    }

    /** Scrolls a horizontal or vertical feed to an item and taps it. */
    static void tapItem(RecyclerView feed, int position) throws Exception {
        // Layout happens on later frames, so after scrolling this waits for the view holder before
        // clicking it.
        feed.scrollToPosition(position);
        assertTrue(MainScreen.waitUntil(() -> feed.findViewHolderForAdapterPosition(position) != null));
        feed.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aPickedCityShowsItsFeedPageByPageAndAPlaceOpensItsSheet() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            DiscoverFragment discover = openCities(activity);
            RecyclerView cities = citiesList(discover);
            // The top destinations, by name from Z to A.
            assertEquals(Arrays.asList("Vienna", "Utrecht", "Rome", "Prague", "Paris", "Milan", "Marseille", "Madrid"),
                    cityNames(cities).subList(0, 8));
            // Madrid is the eighth name, so this also covers a city that may be below the first
            // shown rows.
            tap(cities, "Madrid");

            RecyclerView feed = discover.requireView().findViewById(R.id.feed);
            assertTrue(MainScreen.waitUntil(() -> feed.isShown() && !titles(feed).isEmpty()));
            assertEquals("Madrid", ((TextView) discover.requireView().findViewById(R.id.txt_cities_list)).getText().toString());
            // Ten items, newest first, then the "more" row at index 10.
            assertEquals(Arrays.asList("Power cut", "Help moving a sofa", "New bakery hours", "Jazz Night", "meonmap",
                    "Book Fair", "Tapas Guide", "Lost umbrella", "San Miguel Market", "Corner Bakery", "more"), titles(feed));

            // Tapping index 10, the "more" row, replaces it with three places: 10 + 3 = 13 items,
            // with no "more" left.
            tapItem(feed, 10);
            assertTrue(MainScreen.waitUntil(() -> titles(feed).size() == 13));
            assertEquals(Arrays.asList("Prado Museum", "Royal Palace", "Town Hall"), titles(feed).subList(10, 13));

            // Index 10 is now "Prado Museum", so this tap opens its sheet rather than loading
            // another page.
            tapItem(feed, 10);
            assertTrue("the place's sheet opens", MainScreen.waitUntil(() ->
                    MainScreen.find(activity, XPointDetailsBottomFragment.class) != null));
            XPointDetailsBottomFragment sheet = MainScreen.find(activity, XPointDetailsBottomFragment.class);
            // The sheet receives the place's id, "prado", as its keyXPointId argument.
            assertEquals("prado", sheet.requireArguments().getString("keyXPointId"));
            // The sheet's own requests end before the servers close, or their answers reach the next test's start.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(sheet.requireView()).contains("Prado Museum")));
            MainScreen.settle(500);
        }
    }

    @Test
    public void theCitiesSearchFindsCitiesByCountryAndPicksOne() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            DiscoverFragment discover = openCities(activity);
            RecyclerView cities = citiesList(discover);
            ((TextView) cities.getRootView().findViewById(R.id.search)).setText("nether");
            // "nether" matches no city name, so the three rows come from matching the country; the
            // wait is for the last of them.
            assertTrue(MainScreen.waitUntil(() -> rows(cities, R.id.city).contains("Rotterdam")));
            assertEquals(Arrays.asList("Utrecht", "Amsterdam", "Rotterdam"), rows(cities, R.id.city));
            tap(cities, "Utrecht");

            RecyclerView feed = discover.requireView().findViewById(R.id.feed);
            assertTrue(MainScreen.waitUntil(() -> !titles(feed).isEmpty()));
            // Utrecht's feed has a single item and no "more" row, so there is no next page.
            assertEquals(Arrays.asList("Canal Café"), titles(feed));
            assertEquals("Utrecht", ((TextView) discover.requireView().findViewById(R.id.txt_cities_list)).getText().toString());
        }
    }

    /** The screen recreated while the cities list shows (the device turned) closes the list, which has lost its
     *  pick's action. */
    @Test
    public void theCitiesListClosesWhenTheScreenIsRecreated() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity activity = MainScreen.open(MainScreen.launcher());
            openCities(activity);
            // The shadow's private "controller" field is read by reflection to recreate this
            // activity the way a configuration change does.
            ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
            controller.recreate();
            // Runs the queued main-thread work of the recreated activity before polling it.
            ShadowLooper.idleMainLooper();
            // controller.get() is now the new activity, and the dialog must not be found in it.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find((MainActivity) controller.get(), DiscoverCitiesDialog.class) == null));
        }
    }
}
