package utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import core.main.MainActivity;
import core.main.MainFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import map.MapFragment;
import net.talrolor.xmap.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Opens the main screen as a launcher does, and waits on it as a user would: the way each job's test begins. */
public final class MainScreen {

    private MainScreen() {
    }

    /** The launcher's intent. */
    public static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts MainActivity with the intent and waits until its map has its style and the main screen its start. */
    public static MainActivity open(Intent intent) throws Exception {
        AppState.forgetViewModelFactory();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> map(activity) != null && map(activity).getStyle() != null && map(activity).getStyle().isFullyLoaded());
        return activity;
    }

    /** Runs the main looper, on the clock, while the app's background work gets on, until the condition holds or
     *  about 15 seconds pass; returns whether it holds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Lets the main screen run for a while (its delayed start, timers and replies). */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static MainFragment mainFragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    public static MapFragment mapFragment(MainActivity activity) {
        MainFragment main = mainFragment(activity);
        if (main == null || main.getView() == null) return null;
        Fragment map = main.getChildFragmentManager().findFragmentById(R.id.map);
        return map instanceof MapFragment ? (MapFragment) map : null;
    }

    /** The map of the main screen, once it is ready. */
    public static MapboxMap map(MainActivity activity) {
        MapFragment fragment = mapFragment(activity);
        return fragment == null ? null : ReflectionHelpers.getField(fragment, "mapBoxMap");
    }

    /** The first fragment of the class anywhere on the screen (sheets and their children included), or null. */
    public static <T> T find(MainActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Leaves the user signed in as the sign-in does (token, name, the user's data from v1/user/mydata) and as
     *  core.MyArea finds it at start; returns the access token. */
    public static String signIn(String username, String password) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String token = stubs.server.Calls.passwordGrant(username, password).get("access_token").getAsString();
        Preference.INSTANCE.setAccessToken(app, token);
        Preference.INSTANCE.setUsername(app, username);
        Preference.INSTANCE.setUser(app, new com.google.gson.Gson().fromJson(
                stubs.server.Calls.api(token, "v1/user/mydata", "{}"), entities.data.common.User.class));
        core.MyArea.Companion.setAccessToken(token);
        core.MyArea.Companion.setAuthenticated(true);
        return token;
    }

    /** The contact of that name in the app's Room database (read off the main thread, as Room requires), or null. */
    public static entities.data.common.Contact contact(String name) {
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> DBManager.Root.INSTANCE
                .getInstance(RuntimeEnvironment.getApplication()).getContactDao().getUserWithNameSync(name)).join();
    }

    /** The texts of the views that are shown, in the order of the view tree. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
