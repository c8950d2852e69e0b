package media.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import core.main.MainActivity;
import java.util.HashSet;
import java.util.Set;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.LocalServers;
import utils.MainScreen;
import utils.SearchBar;
import utils.SignedInDrawer;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment;
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragmentTest;

/** View media: a picture on a place's sheet opens the image slider at that picture, with the place's other
 *  pictures beside it, loaded from the server, and no save button outside a chat. */
@RunWith(RobolectricTestRunner.class)
public class ImageSliderActivityTest {

    /** The widths of the pictures that the slider's pages show, scaled to a height of 8 px as the served ones have
     *  (the slider scales them to fit its page; its square placeholder gives 8). */
    private static Set<Integer> shownWidths(ViewPager pager) {
        Set<Integer> widths = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable shown = ((ImageView) pager.getChildAt(i).findViewById(mlib.R.id.image)).getDrawable();
            if (shown instanceof BitmapDrawable) {
                widths.add(8 * ((BitmapDrawable) shown).getBitmap().getWidth() / ((BitmapDrawable) shown).getBitmap().getHeight());
            }
        }
        return widths;
    }

    @Test
    public void aPlacesPictureOpensTheSliderAtIt() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            MainActivity main = SearchBar.openOverMadrid();
            XPointDetailsBottomFragment sheet = XPointDetailsBottomFragmentTest.openPlace(main, "palace", "Royal Palace");
            RecyclerView pictures = sheet.requireView().findViewById(R.id.business_images);
            assertTrue(MainScreen.waitUntil(() -> pictures.getChildCount() == 3));
            // The video's cover comes first; the second picture (gardens.png, 12 px wide) is tapped.
            pictures.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_business).performClick();

            ImageSliderActivity slider = SignedInDrawer.follow(main, ImageSliderActivity.class);
            ViewPager pager = slider.findViewById(net.talrolor.calldoctors.R.id.pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            assertTrue(MainScreen.waitUntil(() -> shownWidths(pager).equals(Set.of(10, 12))));
            for (int i = 0; i < pager.getChildCount(); i++) {
                assertEquals(View.GONE, ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.btn_save_image).getVisibility());
            }
        }
    }
}
