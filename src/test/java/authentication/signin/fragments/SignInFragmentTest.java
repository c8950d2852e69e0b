/*
 * Covers sign-in paths other than the password form: a provider's page, the e-mail code and link,
 * and the forgotten-password page. signInScreen() registers a browser activity for https VIEW
 * intents, opens the sign-in screen through the drawer, and returns its controller so redirects
 * can later be delivered with newIntent. The browser's role is played by OkHttp, which requests
 * the provider page with credentials and reads the redirect's Location without following it.
 * redirect() confirms the link resolves to AuthenticationActivity before delivering it. E-mail
 * login is driven through the step fragments, with the code or token read from the mail the logins
 * server holds. A mail link is delivered to MainActivity, which hands it on to the sign-in screen.
 */
package authentication.signin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import authentication.signin.AuthenticationActivity;
import core.main.MainActivity;
import net.talrolor.xmap.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.LocalServers;
import stubs.server.Logins;
import utils.MainScreen;
import utils.Preference;

/** From the sign-in screen of the main screen's drawer: a provider's sign-in page (the browser played
 *  here), the passwordless e-mail login (its mail read from the stand-in) and the forgotten password's page. */
@RunWith(RobolectricTestRunner.class)
public class SignInFragmentTest {

    /** Drawer ▸ sign in, with a browser on the device for the pages the screen opens. */
    private static ActivityController<AuthenticationActivity> signInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The browser activity is registered with a default-category filter on the https scheme,
        // so VIEW intents for https pages resolve to an activity on the device.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, pages);

        MainActivity main = MainScreen.open(MainScreen.launcher());
        MainScreen.drawer(main, net.talrolor.calldoctors.R.id.signIn);
        // setup() runs the sign-in screen's lifecycle up to resumed, since the intent the main
        // activity started is only recorded.
        return Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The browser's part: the provider's page, where the user signs in, answers with a redirect to the app. */
    private static String signInAtTheProvidersPage(String page) throws Exception {
        // The page URL already carries a query, so the credentials are appended with &.
        Request request = new Request.Builder().url(page + "&username=alice&password=wonder-land").build();
        // Redirects are not followed, so the response is the redirect itself and its Location
        // header is the link back to the app.
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute()) {
            return response.header("Location");
        }
    }

    /** Delivers a redirect to the app as the browser does: to the activity that its link opens. */
    private static void redirect(ActivityController<AuthenticationActivity> screen, String location) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        // Resolving the link checks that the manifest routes it to AuthenticationActivity;
        // newIntent then hands it to the running instance.
        assertEquals(AuthenticationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        screen.newIntent(link);
    }

    private static boolean shows(Activity activity, int text) {
        // True when the text of the given string resource is among the texts shown anywhere in the
        // window's view tree.
        return MainScreen.shownTexts(activity.getWindow().getDecorView()).contains(activity.getString(text));
    }

    @Test
    public void signingInWithAProviderTradesTheRedirectsCodeForASession() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            ActivityController<AuthenticationActivity> screen = signInScreen();
            AuthenticationActivity activity = screen.get();
            // The provider button starts a VIEW intent for the identity server's authorize
            // endpoint.
            activity.findViewById(R.id.google).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertTrue(page.getDataString().startsWith("https://identity.example/identity/connect/authorize?"));

            // The Location from the provider page is delivered back to the screen as the browser
            // would deliver it.
            redirect(screen, signInAtTheProvidersPage(page.getDataString()));
            assertTrue(MainScreen.waitUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("alice", Preference.INSTANCE.getUsername(activity));
        }
    }

    @Test
    public void aRedirectWithoutCodeOrTokenFailsTheSignIn() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            ActivityController<AuthenticationActivity> screen = signInScreen();
            // The redirect uses the app's auth_schema scheme with path /login/oidc and only an
            // error in the fragment, with neither a code nor a token.
            redirect(screen, screen.get().getString(R.string.auth_schema) + ":/login/oidc#error=access_denied");
            assertTrue(MainScreen.waitUntil(() -> shows(screen.get(), R.string.authentication_failed)));
            // After the failure the sign-in button is enabled again for another attempt.
            assertTrue(screen.get().findViewById(R.id.signIn).isEnabled());
        }
    }

    /** The fragment of the class on the sign-in screen, once it is there. */
    private static <T> T step(AuthenticationActivity activity, Class<T> type) throws InterruptedException {
        // Waits until a fragment of the type is attached, then returns the first one; orElseThrow
        // fails the test if none appeared.
        MainScreen.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().orElseThrow());
    }

    @Test
    public void theEmailLoginSignsInWithTheMailedCode() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = signInScreen().get();
            activity.findViewById(R.id.email).performClick();
            // The e-mail button leads to the first step fragment, where the address is entered and
            // submitted.
            SignUpWithEmailStep1Fragment step1 = step(activity, SignUpWithEmailStep1Fragment.class);
            ((EditText) step1.requireView().findViewById(R.id.email)).setText("alice@mail.example");
            step1.requireView().findViewById(net.talrolor.calldoctors.R.id.submit).performClick();

            SignUpWithEmailVerificationFragment code = step(activity, SignUpWithEmailVerificationFragment.class);
            Logins.Mail mail = servers.logins().mailTo("alice@mail.example");
            EditText input = code.requireView().findViewById(R.id.input);
            // The mailed code is typed one digit at a time, as a user would type it, and no submit
            // is pressed; the entry alone completes the sign-in.
            for (char digit : mail.code.toCharArray()) input.append(String.valueOf(digit));
            assertTrue(MainScreen.waitUntil(activity::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("alice", Preference.INSTANCE.getUsername(activity));
        }
    }

    /** The mail's link opens the main screen, which hands it to the sign-in screen. */
    private static AuthenticationActivity openTheLink(String token) throws Exception {
        // The mail's link is an https VIEW intent on the links host with the token as a query
        // parameter.
        MainActivity main = MainScreen.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/emaillogin/android?token=" + token)));
        // The main screen hands the link on asynchronously, so the test waits for a started
        // activity before taking it.
        MainScreen.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return MainScreen.next(main, AuthenticationActivity.class);
    }

    @Test
    public void theMailsLinkOfANewAddressAsksForAUsernameAndSignsUp() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // The mail that an e-mail login to a new address sent.
            Request send = new Request.Builder().url("https://auth.example/identity/api/emaillogin")
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                            "{\"email\":\"carol@mail.example\"}")).build();
            new OkHttpClient().newCall(send).execute().close();

            AuthenticationActivity activity = openTheLink(servers.logins().mailTo("carol@mail.example").token);
            // A token for an address with no account leads to the second step fragment, which asks
            // for a username.
            SignUpWithEmailStep2Fragment name = step(activity, SignUpWithEmailStep2Fragment.class);
            ((EditText) name.requireView().findViewById(net.talrolor.calldoctors.R.id.username)).setText("carol");
            name.requireView().findViewById(net.talrolor.calldoctors.R.id.submit).performClick();
            assertTrue(MainScreen.waitUntil(activity::isFinishing));
            assertEquals("carol", Preference.INSTANCE.getUsername(activity));
        }
    }

    @Test
    public void anExpiredLinkSaysSo() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            // A token the server does not know leads to the expired-session message, with the
            // sign-in form still present.
            AuthenticationActivity activity = openTheLink("no-longer-known");
            assertTrue(MainScreen.waitUntil(() -> shows(activity, R.string.the_session_has_expired_you_can_send_mail_again)));
            assertNotNull(activity.findViewById(R.id.signIn));
        }
    }

    @Test
    public void forgotPasswordOpensTheRestorePageInTheBrowser() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            AuthenticationActivity activity = signInScreen().get();
            activity.findViewById(R.id.forgot_password).performClick();
            // The forgotten-password button opens the identity server's restore page as an https
            // VIEW intent.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://identity.example/password/restore", page.getDataString());
        }
    }
}
