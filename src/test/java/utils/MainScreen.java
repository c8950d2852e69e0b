package utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import core.main.MainActivity;
import core.main.MainFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import map.MapFragment;
import net.talrolor.xmap.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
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

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;

    /** From now on the app's starts of services of these classes run as Android runs them (one instance a class,
     *  created at its first start); waitUntil and settle hand them on. Ends those of an earlier call. */
    @SafeVarargs
    public static void runServices(Class<? extends Service>... types) {
        stopServices();
        for (Class<? extends Service> type : types) services.put(type, null);
    }

    /** Destroys the services that runServices started. */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) if (service != null) service.destroy();
        services.clear();
    }

    private static void startServices() {
        // Without runServices, the started services are left for the test to see.
        if (services.isEmpty()) return;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : services.entrySet()) {
                if (!entry.getKey().getName().equals(start.getComponent().getClassName())) continue;
                if (entry.getValue() == null) entry.setValue(Robolectric.buildService(entry.getKey().asSubclass(Service.class)).create());
                entry.getValue().get().onStartCommand(start, 0, ++startId);
            }
        }
    }

    /** Starts MainActivity with the intent and waits until its map has its style and the main screen its start. */
    public static MainActivity open(Intent intent) throws Exception {
        AppState.forgetViewModelFactory();
        AppState.forgetSnackbars();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> map(activity) != null && map(activity).getStyle() != null && map(activity).getStyle().isFullyLoaded());
        return activity;
    }

    /** Sends the activity to the background as leaving the app does (paused, its state saved, stopped); returns its
     *  controller, to bring it back. */
    public static ActivityController<?> toBackground(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.pause().saveInstanceState(new Bundle()).stop();
    }

    /** Runs the main looper, on the clock, while the app's background work gets on, until the condition holds or
     *  about 15 seconds pass; returns whether it holds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            startServices();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Lets the main screen run for a while (its delayed start, timers and replies). */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            startServices();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Leaves a session of the user stored, as an earlier sign-in does (tokens, token endpoint, name), for the next
     *  start, and as core.MyArea finds it at start; returns the access token. */
    public static String signedIn(String username, String password) throws Exception {
        com.google.gson.JsonObject tokens = stubs.server.Calls.passwordGrant(username, password);
        String token = tokens.get("access_token").getAsString();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Preference.INSTANCE.setTokenEndPoint(app, "https://id.service.example/identity/connect/token");
        Preference.INSTANCE.setRefreshToken(app, tokens.get("refresh_token").getAsString());
        Preference.INSTANCE.setAccessToken(app, token);
        Preference.INSTANCE.setUsername(app, username);
        core.MyArea.Companion.setAccessToken(token);
        core.MyArea.Companion.setAuthenticated(true);
        return token;
    }

    /** As signedIn, with the user's data (v1/user/mydata) stored too, as the sign-in stores it. */
    public static String signedInWithUserData(String username, String password) throws Exception {
        String token = signedIn(username, password);
        Preference.INSTANCE.setUser(RuntimeEnvironment.getApplication(), new com.google.gson.Gson().fromJson(
                stubs.server.Calls.api(token, "v1/user/mydata", "{}"), entities.data.common.User.class));
        return token;
    }

    /** Taps an item of the drawer, which is to be shown there, as the user does. */
    public static void drawer(MainActivity activity, int itemId) {
        MenuItem item = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(itemId);
        if (!item.isVisible()) throw new AssertionError("the drawer does not show " + item.getTitle());
        activity.onNavigationItemSelected(item);
    }

    /** Whether the drawer shows the item. */
    public static boolean drawerShows(MainActivity activity, int itemId) {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(itemId).isVisible();
    }

    /** Starts the activity that the screen asked the system for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen starts an activity for the result of that request, and gives that start. */
    public static ShadowActivity.IntentForResult startedFor(Activity from, int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == requestCode) found[0] = next;
            }
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("nothing started for request " + requestCode);
        return found[0];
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
        return find(activity.getSupportFragmentManager(), type);
    }

    /** The first fragment of the class among the manager's fragments and their children, or null. */
    public static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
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
