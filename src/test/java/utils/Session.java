package utils;

import core.MyArea;
import org.robolectric.RuntimeEnvironment;
import stubs.server.Calls;

/** A stored session, as the app keeps it after a sign-in, for tests that begin signed in. */
public final class Session {

    private Session() {
    }

    /** Signs the user in at the identity stand-in and stores the session as core.MyArea reads it at start. */
    public static void signIn(String username, String password) throws Exception {
        String token = Calls.passwordGrant(username, password).get("access_token").getAsString();
        Preference.INSTANCE.setAccessToken(RuntimeEnvironment.getApplication(), token);
        Preference.INSTANCE.setUsername(RuntimeEnvironment.getApplication(), username);
        MyArea.Companion.setAccessToken(token);
        MyArea.Companion.setAuthenticated(true);
    }
}
