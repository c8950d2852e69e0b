package utils;

import androidx.lifecycle.ViewModelProvider;
import entities.room.databases.MessageDatabase;
import entities.room.databases.RootDatabase;
import core.data.Reseller;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Static state the app keeps from one Robolectric test to the next, though each test has an Application of its own. */
public final class AppState {

    private AppState() {
    }

    /** Reseller's plans and services as the app starts with them, before a server's reseller data replaces them. */
    private static final Map<Field, Object> resellerAtStart = new HashMap<>();

    static {
        for (Field field : Reseller.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            try {
                resellerAtStart.put(field, field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Gives Reseller back the plans and services the app starts with. */
    public static void forgetResellerData() throws ReflectiveOperationException {
        for (Map.Entry<Field, Object> field : resellerAtStart.entrySet()) field.getKey().set(null, field.getValue());
    }

    /** Closes and forgets DBManager's root database and kept chat databases, which would outlive the test that opened them. */
    public static void forgetRootDatabase() throws ReflectiveOperationException {
        Field field = DBManager.Root.class.getDeclaredField("rootDatabase");
        field.setAccessible(true);
        RootDatabase database = (RootDatabase) field.get(null);
        if (database != null) database.close();
        field.set(null, null);
        Field chats = DBManager.Message.class.getDeclaredField("map");
        chats.setAccessible(true);
        Map<?, ?> open = (Map<?, ?>) chats.get(DBManager.Message.INSTANCE);
        for (Object chat : open.values()) ((MessageDatabase) chat).close();
        open.clear();
    }

    /** Forgets material's SnackbarManager, which keeps the snackbar shown last: one that an earlier test left showing
     *  holds every later snackbar back until its own hiding ends, which that test's screen no longer runs. */
    public static void forgetSnackbars() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Forgets androidx's AndroidViewModel factory, which keeps the Application of the test that made it. */
    public static void forgetViewModelFactory() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
