package utils;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import core.main.MainActivity;
import java.util.ArrayList;
import java.util.List;
import net.talrolor.xmap.R;
import org.robolectric.shadows.ShadowDialog;
import search.SuggestionFragment;

/** The user's steps on the main screen's search bar, for the tests of search and places. */
public final class SearchBar {
    public static final LatLng MADRID = new LatLng(40.4155, -3.7074);

    private SearchBar() {
    }

    /** Opens the main screen with the map over central Madrid. */
    public static MainActivity openOverMadrid() throws Exception {
        MainActivity activity = MainScreen.open(MainScreen.launcher());
        MainScreen.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(MADRID, 12));
        return activity;
    }

    /** Taps the search bar and waits for the suggestions screen. */
    public static SuggestionFragment open(MainActivity activity) throws Exception {
        activity.findViewById(R.id.searchBar).performClick();
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(activity, SuggestionFragment.class) != null
                && MainScreen.find(activity, SuggestionFragment.class).getView() != null));
        return MainScreen.find(activity, SuggestionFragment.class);
    }

    /** Types the text and waits for the suggestions (the lookup waits for half a second of no typing). */
    public static List<String> type(SuggestionFragment suggestions, String text) throws Exception {
        ((TextView) suggestions.requireView().findViewById(R.id.searchBar)).setText(text);
        MainScreen.settle(1500);
        return rows(suggestions);
    }

    /** The titles of the shown suggestions, places first, then geo features. */
    public static List<String> rows(SuggestionFragment suggestions) {
        List<String> titles = new ArrayList<>();
        for (int list : new int[] {R.id.recyclerView, R.id.recyclerGeoView}) {
            RecyclerView recycler = suggestions.requireView().findViewById(list);
            if (!recycler.isShown()) continue;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                titles.add(((TextView) recycler.getChildAt(i).findViewById(mlib.R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    /** Taps the suggestion with the title. */
    public static void pick(SuggestionFragment suggestions, String title) {
        for (int list : new int[] {R.id.recyclerView, R.id.recyclerGeoView}) {
            RecyclerView recycler = suggestions.requireView().findViewById(list);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                if (((TextView) row.findViewById(mlib.R.id.title)).getText().toString().equals(title)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError(title + " is not suggested: " + rows(suggestions));
    }

    /** Presses the keyboard's search key. */
    public static void submit(SuggestionFragment suggestions) {
        ((TextView) suggestions.requireView().findViewById(R.id.searchBar)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Searches the text from the main screen and picks the suggestion with the title. */
    public static void find(MainActivity activity, String text, String title) throws Exception {
        SuggestionFragment suggestions = open(activity);
        type(suggestions, text);
        pick(suggestions, title);
    }

    /** Presses a button of the dialog shown last. */
    public static void answer(int button) throws Exception {
        MainScreen.settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        MainScreen.settle(200);
    }
}
