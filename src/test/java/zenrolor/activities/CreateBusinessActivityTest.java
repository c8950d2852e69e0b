/*
 * Robolectric tests of the business wizard, together with static helpers that the app and
 * help-request wizard tests import. The helpers act as a user would. fromFab opens a wizard
 * through the FAB menu and the map's address tooltip. page, currentPage and next reach the
 * ViewPager's steps. pickType and the other pick helpers answer started activities with results,
 * and saveAndOpen and saveStep accept the confirming dialog and then poll until the screen or the
 * server shows the save. Many steps poll because the ID check, the map's queries and the uploads
 * run on timers or other threads, so waits idle the main looper between checks. Each test gets
 * fresh local servers, which are closed only after the delayed ID check has had time to run.
 */
package zenrolor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import core.main.MainActivity;
import fragments.MapCenterFragment;
import fragments.cropper.CropperRootFragment;
import zenrolor.fragments.create_xpoint.XPointStepFragment;
import android.Manifest;
import android.net.Uri;
import android.widget.ListView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.Predicate;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import stubs.server.Calls;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import org.robolectric.shadow.api.Shadow;
import stubs.shadows.ShadowGeoJsonSource;
import map.DynamicSource;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;
import utils.MainScreen;
import utils.Preference;
import utils.SignedInDrawer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;

/** Creating a business from the main screen's FAB: the first step checks the ID (and the server's word on it),
 *  type and name; the last step saves behind the owner's plan, and the main screen then shows the new place. */
@RunWith(RobolectricTestRunner.class)
public class CreateBusinessActivityTest {

    /**
     * Opened before each test and closed after it. Tests call setPlan on it to give the signed-in
     * user a plan.
     */
    private LocalServers servers;

    @Before
    public void startTheServers() throws Exception {
        servers = LocalServers.start();
    }

    @After
    public void stopTheServers() throws Exception {
        // The ID field checks its text a second after the last change: that check runs, and is answered, here.
        MainScreen.settle(1500);
        servers.close();
    }

    /**
     * Polls up to 250 times. Each round moves the main looper's clock 20 ms and sleeps 10 ms of
     * real time so that background threads can answer, which gives about 5 s of looper time in
     * all. The last assertion fails the test if the condition still does not hold.
     */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // An interruption becomes an AssertionError, so the test fails instead of going on
            // half-waited.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Alice's main screen once its start has loaded her account, with the plan that the test gave her, if any. */
    public static MainActivity aliceSignedIn() throws Exception {
        // The wait on Preference's user makes sure the start-up account load has finished before
        // callers use features that depend on the plan.
        MainActivity main = SignedInDrawer.open("alice", "wonder-land");
        assertTrue(MainScreen.waitUntil(() -> Preference.INSTANCE.getUser() != null));
        return main;
    }

    /** Chooses the FAB menu's item on the main screen, accepts the address tooltip once it shows the place, and sets
     *  up the wizard that the map then starts. */
    static <T extends Activity> T fromFab(MainActivity main, int item, Class<T> wizard) throws InterruptedException {
        // The FAB is tapped before its menu item, as a user would do.
        main.findViewById(R.id.create_something).performClick();
        main.findViewById(item).performClick();
        // The tooltip's address starts with "looking up" while the lookup is pending. Waiting for
        // the map-center fragment and for a resolved address means the accept tap carries the
        // place.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, MapCenterFragment.class) != null
                && !SignedInDrawer.text(main, R.id.new_business_address).startsWith("looking up")));
        main.findViewById(R.id.btn_accept_location).performClick();
        // follow returns the wizard activity that the main screen started, set up through
        // SignedInDrawer.
        return SignedInDrawer.follow(main, wizard);
    }

    /** The business wizard from the main screen's FAB, on its address step, its first step passed. */
    public static CreateBusinessActivity atTheAddressStep() throws Exception {
        // The wizard is opened on a fresh main screen, and then type and name are filled so that
        // the first step can pass.
        CreateBusinessActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_business, CreateBusinessActivity.class);
        pickType(activity, page(activity, 0), "cafe");
        type(page(activity, 0), R.id.et_name, "Corner Bakery");
        passFirstStep(activity);
        return activity;
    }

    /** Taps the part of the address step's help text that reads the string: its picker's link. */
    public static void tapAddressHelp(Activity wizard, int part) {
        // Page 1 is the address step. Its help text must be a Spanned for its links to be found.
        TextView help = page((FragmentActivity) wizard, 1).findViewById(R.id.txt_creating_address_info);
        Spanned text = (Spanned) help.getText();
        // Each clickable span's covered text is compared with the string resource. The first match
        // is clicked and the looper idled, so whatever the link starts has happened on return.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(wizard.getString(part))) {
                span.onClick(help);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No matching link fails the test and prints the whole text for diagnosis.
        throw new AssertionError("no link reads " + wizard.getString(part) + " in " + text);
    }

    /** Taps Next until the first step passes, once the server's word on the ID is in. */
    public static void passFirstStep(Activity wizard) throws InterruptedException {
        // waitUntil calls the lambda repeatedly. Next is tapped only while the pager is still on
        // page 0, so after the page turns the lambda just reports page 1. Early taps are refused
        // while the server's answer on the ID is still pending.
        assertTrue(MainScreen.waitUntil(() -> {
            if (currentPage(wizard) == 0) next(wizard);
            return currentPage(wizard) == 1;
        }));
    }

    /** Goes through the wizard's later steps, each as it passes its checks, up to the last one. */
    public static void nextToTheLastStep(Activity wizard, int lastPage) {
        // The page is read before each Next, and then it must be exactly one higher. A step that
        // fails its checks therefore stops the test instead of looping. For example, going from
        // page 1 to lastPage 4 takes three taps.
        while (currentPage(wizard) < lastPage) {
            int page = currentPage(wizard);
            next(wizard);
            assertEquals(page + 1, currentPage(wizard));
        }
    }

    /** Taps the last step's Next, which saves, opens the saved point from the alert that tells of it, hands the
     *  wizard's result back, and returns the texts of the main screen once the point's sheet shows its title. */
    static List<String> saveAndOpen(MainActivity main, Activity wizard, String title) throws InterruptedException {
        // The latest dialog before the tap is kept. A different latest dialog afterwards shows
        // that the save produced its alert.
        Dialog before = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.next_button).performClick();
        assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert's positive button and an idle, the wizard must be finishing with its
        // result set.
        ShadowLooper.idleMainLooper();
        assertTrue(wizard.isFinishing());
        // back returns the main screen to the front with the wizard's result.
        SignedInDrawer.back(main, wizard);
        // The title is polled because the point's sheet loads after the result arrives.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(main.getWindow().getDecorView()).contains(title)));
        return MainScreen.shownTexts(main.getWindow().getDecorView());
    }

    /**
     * FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>". The
     * position's fragment must already exist, or the lookup returns null and getView throws.
     */
    public static View page(FragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    static int currentPage(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /**
     * Idling the main looper runs what the click posted, so checks made right afterwards see the
     * step's response.
     */
    static void next(Activity activity) {
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers. This starts the ID field's delayed check and
     * re-validates a field that already shows an error, which the name test relies on.
     */
    public static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * The error is turned into a String so that it compares with getString. A null result means no
     * error is shown.
     */
    static String error(View page, int layoutId) {
        CharSequence error = ((TextInputLayout) page.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Up to 250 rounds. Each one moves the looper 20 ms, taps the type button and checks for a
     * started picker, because the button may start nothing until the step is ready. The chosen
     * type goes back under the "key_result" extra.
     */
    public static void pickType(Activity activity, View page, String type) throws InterruptedException {
        Intent picker = null;
        for (int i = 0; i < 250 && picker == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page.findViewById(R.id.btn_select_type).performClick();
            picker = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", type));
    }

    /**
     * Depth-first search of the view tree for the Material snackbar's text view. It returns the
     * first one found, or null when no snackbar shows.
     */
    public static String snackbar(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The place's details as the server keeps them. */
    static JsonObject details(String id) {
        try {
            // The id is posted as a JSON body to v1/app/get and the reply is returned as an
            // object. An IOException is rethrown unchecked so that lambdas inside waits can call
            // this.
            return Calls.api(null, "v1/app/get", "{\"id\":\"" + id + "\"}").getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String string(JsonObject o, String key) {
        // A missing key and a JSON null both give null, so predicates can test for absence either
        // way.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** Shows an edited place's step from its tab, taps Save, accepts saving it, and waits until the server keeps it. */
    static void saveStep(Activity activity, int step, Predicate<JsonObject> kept) throws InterruptedException {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(step).select();
        // Selecting the tab shows that step. On the edit form, Next on it asks to save that step.
        ShadowLooper.idleMainLooper();
        Dialog before = ShadowDialog.getLatestDialog();
        next(activity);
        assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        XPointStepFragment shown = (XPointStepFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + step);
        // The step must leave its loading state and the server's record must pass the predicate.
        // The record read is always "canalcafe", so this helper serves only the place in the edit
        // test.
        assertTrue(MainScreen.waitUntil(() -> !shown.isPageInLoadingState() && kept.test(details("canalcafe"))));
    }

    /** Picks a cover video from the gallery on a wizard's first step, until the step offers to delete it. */
    static void pickCoverVideo(Activity activity, View step, int deleteId) throws Exception {
        // Storage permission is granted first, so the pick does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tour.mp4");
        // A 16 by 9 image gives the file some content to pick and upload.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", video);
        step.findViewById(R.id.img_video_cover).performClick();
        // The cover tap opens a dialog that lists the sources. Item 0 is clicked through
        // performItemClick with an item view made from the adapter.
        ListView from = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        from.performItemClick(from.getAdapter().getView(0, null, from), 0, 0);
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The source must start the system chooser, which is then answered with the file's URI.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The delete icon becoming visible shows that the step took the video.
        assertTrue(MainScreen.waitUntil(() -> step.findViewById(deleteId).getVisibility() == View.VISIBLE));
    }

    @Test
    public void anIdWithASpaceIsRefused() throws Exception {
        CreateBusinessActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_business, CreateBusinessActivity.class);
        View base = page(activity, 0);
        // The space breaks the letters-and-numbers rule, so the error shows and the pager stays on
        // page 0.
        type(base, R.id.et_id, "a b");
        next(activity);
        assertEquals(activity.getString(R.string.only_numbers_and_letters), error(base, R.id.txt_input_layout_id));
        assertEquals(0, currentPage(activity));
    }

    @Test
    public void idTypeAndNameAreCheckedInTurnBeforeTheAddressStep() throws Exception {
        CreateBusinessActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_business, CreateBusinessActivity.class);
        View base = page(activity, 0);
        // An empty ID gets the required-field error before any other check.
        type(base, R.id.et_id, "");
        next(activity);
        assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_id));
        // This ID has 36 characters, one more than the 35 allowed.
        type(base, R.id.et_id, "corner-bakery_1234567890123456789012");
        next(activity);
        assertEquals(activity.getString(R.string.max_numbers_of_characters, "35"), error(base, R.id.txt_input_layout_id));

        // A 15-character ID in a valid format, so the next rule in turn is the type.
        type(base, R.id.et_id, "corner-bakery_1");
        // Once the server's word on the ID is in, the type is checked.
        String selectType = activity.getString(R.string.select_type_from_list, activity.getString(R.string.x_point_type_business));
        // Next is tapped again until the snackbar asks for a type, because the type is checked
        // only once the server has answered on the ID.
        assertTrue(MainScreen.waitUntil(() -> {
            next(activity);
            return selectType.equals(snackbar(activity.getWindow().getDecorView()));
        }));
        assertNull(error(base, R.id.txt_input_layout_id));

        // The picked key is shown as it is in the selected-type label.
        pickType(activity, base, "restaurant");
        assertEquals("restaurant", ((TextView) base.findViewById(R.id.txt_selected_type)).getText().toString());
        // With a type but no name, the name field gets the required-field error.
        next(activity);
        assertEquals(activity.getString(R.string.required_field), error(base, R.id.txt_input_layout_name));
        type(base, R.id.et_name, "ab");
        // No Next is tapped: the name field, already in error, re-checks as it is typed, and two
        // characters are one too few.
        assertEquals(activity.getString(R.string.min_numbers_of_characters, "3"), error(base, R.id.txt_input_layout_name));
        type(base, R.id.et_name, "Corner Bakery");
        next(activity);
        assertEquals(1, currentPage(activity));
    }

    @Test
    public void anIdTheServerRefusesHoldsTheFormUntilAFreeOneIsTyped() throws Exception {
        CreateBusinessActivity activity = fromFab(MainScreen.open(MainScreen.launcher()), R.id.create_business, CreateBusinessActivity.class);
        View base = page(activity, 0);
        pickType(activity, base, "cafe");
        type(base, R.id.et_name, "Corner Bakery");
        type(base, R.id.et_id, "cornerbakery");
        // Moving the looper a second fires the ID's delayed check. await then waits for the
        // server's refusal to show as the field's error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> error(base, R.id.txt_input_layout_id) != null);
        // While that error stands, Next leaves the pager on page 0.
        next(activity);
        assertEquals(0, currentPage(activity));

        type(base, R.id.et_id, "corner-bakery-2");
        // The new ID gets its own delayed check. passFirstStep then succeeds and the error clears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        passFirstStep(activity);
        assertNull(error(base, R.id.txt_input_layout_id));
    }

    @Test
    public void aBusinessIsSavedAndShownOnTheMap() throws Exception {
        // Without a plan the last step offers plans instead of saving, as the next test shows.
        servers.setPlan("alice", "professional", 10);
        MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
        CreateBusinessActivity activity = fromFab(main, R.id.create_business, CreateBusinessActivity.class);
        View base = page(activity, 0);
        pickType(activity, base, "restaurant");
        type(base, R.id.et_name, "Sunrise Bistro");
        // An explicit ID lets the test read the saved record back by it at the end.
        type(base, R.id.et_id, "sunrisebistro");
        // A cover video from the gallery, which is uploaded once the business is saved.
        pickCoverVideo(activity, base, R.id.img_delete_video_cover);
        passFirstStep(activity);
        nextToTheLastStep(activity, 4);
        assertTrue(saveAndOpen(main, activity, "Sunrise Bistro").contains("Sunrise Bistro"));
        // The record's video URL ends in the business ID plus ".mp4", which shows that the cover
        // upload ran after saving.
        assertTrue(string(details("sunrisebistro"), "video_url").endsWith("/sunrisebistro.mp4"));
    }

    @Test
    public void withoutAPlanTheLastStepOffersThePlans() throws Exception {
        // No setPlan call here, so the user has no plan.
        MainActivity main = CreateBusinessActivityTest.aliceSignedIn();
        CreateBusinessActivity activity = fromFab(main, R.id.create_business, CreateBusinessActivity.class);
        View base = page(activity, 0);
        pickType(activity, base, "cafe");
        type(base, R.id.et_name, "Second Cafe");
        passFirstStep(activity);
        nextToTheLastStep(activity, 4);
        Dialog before = ShadowDialog.getLatestDialog();
        next(activity);
        // The new dialog offers "Activate", and the wizard stays open with nothing saved.
        assertTrue(MainScreen.waitUntil(() -> ShadowDialog.getLatestDialog() != before));
        assertTrue(MainScreen.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Activate"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOwnersPlaceIsEditedStepByStepFromItsSheet() throws Exception {
        MainActivity main = aliceSignedIn();
        // Lets the start-up work finish before the map is moved.
        MainScreen.settle(3500);
        LatLng cafe = new LatLng(52.0895, 5.1185);
        // Zoom 16 around the café's coordinates, close enough for its point to be queried.
        MainScreen.map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(cafe, 16));
        // The map asks for its box at most every 3 s: the move's end is heard until the café shows alone.
        assertTrue(MainScreen.waitUntil(() -> ReflectionHelpers.callInstanceMethod(MainScreen.mapFragment(main), "onMoveEnd") == null
                && ((ShadowGeoJsonSource) Shadow.extract(MainScreen.map(main).getStyle()
                .getSource(DynamicSource.idSourceDynamic))).features.stream()
                .anyMatch(f -> "canalcafe".equals(f.getStringProperty("appnetid")))));
        MainScreen.settle(1000);
        // A click at the café's point opens its details sheet.
        MainScreen.mapFragment(main).onMapClick(cafe);
        assertTrue(MainScreen.waitUntil(() -> MainScreen.find(main, XPointDetailsBottomFragment.class) != null
                && MainScreen.shownTexts(main.getWindow().getDecorView()).contains("Canal Café")));
        View sheet = MainScreen.find(main, XPointDetailsBottomFragment.class).requireView();
        // The name shows from the map's point; the manage button shows once the place's details are loaded.
        assertTrue(MainScreen.waitUntil(() -> sheet.findViewById(R.id.btn_manage).getVisibility() == View.VISIBLE));
        // Manage shows the edit button, which starts the business wizard in edit mode.
        sheet.findViewById(R.id.btn_manage).performClick();
        sheet.findViewById(R.id.btn_edit).performClick();
        CreateBusinessActivity activity = SignedInDrawer.follow(main, CreateBusinessActivity.class);

        // Each edit below is typed on its page and then saved on its own, with the server's record
        // checked after each save.
        type(page(activity, 0), R.id.et_name, "Canal Café and Tea Room");
        saveStep(activity, 0, d -> d.get("title").getAsString().equals("Canal Café and Tea Room"));
        type(page(activity, 1), R.id.et_street, "Wharf 12");
        saveStep(activity, 1, d -> "Wharf 12".equals(d.getAsJsonObject("address_parts").get("street").getAsString()));
        type(page(activity, 2), R.id.et_phone, "+31301234567");
        saveStep(activity, 2, d -> "+31301234567".equals(string(d, "phone")));

        // The photos step keeps a screen that the cropper hands back.
        File screen = new File(activity.getCacheDir(), "terrace.png");
        ImageIO.write(new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", screen);
        // The image slot opens the cropper fragment under "tag_cropper". Calling onCropSuccess
        // hands the file back as the cropped result.
        page(activity, 3).findViewById(R.id.img_select_image_one).performClick();
        assertTrue(MainScreen.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_cropper") != null));
        ((CropperRootFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_cropper")).onCropSuccess(Uri.fromFile(screen));
        // The delete icon for slot one shows once the step has taken the screen.
        assertTrue(MainScreen.waitUntil(() -> page(activity, 3).findViewById(R.id.img_delete_one).getVisibility() == View.VISIBLE));
        saveStep(activity, 3, d -> d.getAsJsonArray("screens").size() == 1);

        // The app step uploads a picked APK, and deletes it again.
        assertEquals("pixel-games.apk", CreateAppActivityTest.pickApk(activity, page(activity, 4)));
        saveStep(activity, 4, d -> string(d, "apk_url") != null);
        // Deleting and saving again must clear apk_url on the server.
        page(activity, 4).findViewById(R.id.btn_delete_apk).performClick();
        saveStep(activity, 4, d -> string(d, "apk_url") == null);

        // The xSites step links to the page that makes one, signed in with the user's token, and keeps the added site.
        TextView info = page(activity, 5).findViewById(R.id.txt_x_site_info);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .contains("token=" + Preference.INSTANCE.getAccessToken(activity)));
        // The add icon shows a field for the new site, and the idle lets it appear before typing.
        page(activity, 5).findViewById(R.id.img_add_x_site).performClick();
        ShadowLooper.idleMainLooper();
        type(page(activity, 5), R.id.et_x_site, "https://canal.example/menu");
        saveStep(activity, 5, d -> d.has("xsites") && d.getAsJsonObject("xsites").getAsJsonArray("urls").toString().contains("canal.example/menu"));

        // A contact is added through its dialog, then removed again; the server keeps the list as it was left.
        page(activity, 6).findViewById(R.id.img_add_contact).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) contact.findViewById(R.id.et_user_name)).setText("bob");
        // The CEO radio is chosen before the positive button. The record must then hold exactly
        // this username and role pair.
        contact.findViewById(R.id.radio_btn_ceo).performClick();
        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        saveStep(activity, 6, d -> d.getAsJsonArray("contacts").toString().contains("\"contact_username\":\"bob\",\"roleid\":\"_CEO\""));
        RecyclerView contacts = page(activity, 6).findViewById(R.id.recycler_contacts);
        // The list fills asynchronously, so the first row's view holder is awaited before its text
        // is read.
        assertTrue(MainScreen.waitUntil(() -> contacts.findViewHolderForAdapterPosition(0) != null));
        assertTrue(MainScreen.shownTexts(contacts).contains("bob"));
        // Removing the only contact and saving must leave an empty list on the server.
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete_contact).performClick();
        saveStep(activity, 6, d -> d.getAsJsonArray("contacts").size() == 0);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        SignedInDrawer.back(main, activity);
        // The main screen must show the new name once the wizard's result is back.
        assertTrue(MainScreen.waitUntil(() -> MainScreen.shownTexts(main.getWindow().getDecorView()).contains("Canal Café and Tea Room")));
    }
}
