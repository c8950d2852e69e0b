package utils;

import androidx.lifecycle.ViewModelProvider;
import entities.room.databases.MessageDatabase;
import entities.room.databases.RootDatabase;
import java.lang.reflect.Field;
import java.util.Map;

/** Static state the app keeps from one Robolectric test to the next, though each test has an Application of its own. */
public final class AppState {

    private AppState() {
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

    /** Forgets androidx's AndroidViewModel factory, which keeps the Application of the test that made it. */
    public static void forgetViewModelFactory() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
