/*
 * Opens MainActivity with a VIEW intent carrying a shared profile link, as a browser would deliver
 * it. The test then polls until the profile fragment is attached, has a view, and shows the
 * profile's name, description and email from the stub server.
 */
package eltavex;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import core.main.MainActivity;
import eltavex.fragments.profile.MeOnMapProfileUserFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;
import utils.MainScreen;

/** Someone's MeOnMap profile: a shared link to it opens the main screen with the profile's sheet. */
@RunWith(RobolectricTestRunner.class)
public class MeOnMapProfileUserFragmentTest {

    @Test
    public void aLinkToAProfileOpensItsSheet() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainScreen.signedIn("bob", "builder-42");
            // setClass makes the intent explicit, so it reaches MainActivity directly while still
            // carrying the VIEW action and the link as its data.
            MainActivity main = MainScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/x/alice-meonmap"))
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Each clause guards the next: find returns null until the fragment is attached, and
            // getView is null until its view exists.
            assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, MeOnMapProfileUserFragment.class) != null
                    && MainScreen.find(main, MeOnMapProfileUserFragment.class).getView() != null
                    && MainScreen.shownTexts(MainScreen.find(main, MeOnMapProfileUserFragment.class).getView())
                    .containsAll(java.util.List.of("Alice Liddell", "Translator: English and Spanish.", "alice@mail.example"))));
        }
    }
}
