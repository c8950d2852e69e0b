package media.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import utils.FileUtil;

/** View media (job 81): the image slider opens at the chosen image and offers to save only images not yet saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageSliderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ViewPager slide(int position, boolean savingMode, String... images) {
        Intent intent = new Intent(app, ImageSliderActivity.class)
                .putStringArrayListExtra(ImageSliderActivity.keyImagesArray, new ArrayList<>(Arrays.asList(images)))
                .putExtra(ImageSliderActivity.keyImagePosition, position)
                .putExtra(ImageSliderActivity.keyIsSavingMode, savingMode);
        ImageSliderActivity activity = Robolectric.buildActivity(ImageSliderActivity.class, intent).setup().get();
        return activity.findViewById(net.talrolor.calldoctors.R.id.pager);
    }

    private static int saveButtonsShown(ViewPager pager) {
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ViewGroup) pager.getChildAt(i)).findViewById(R.id.btn_save_image).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    @Test
    public void opensAtTheChosenImageAndOffersToSaveOnlyImagesNotYetSaved() throws Exception {
        File saved = FileUtil.INSTANCE.createMediaPublicFile(true, "a.jpg");
        assertTrue(saved.createNewFile());

        ViewPager pager = slide(1, true, "https://img.example/a.jpg?s=1", "https://img.example/b.jpg");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        assertEquals(1, saveButtonsShown(pager));

        ViewPager notSaving = slide(1, false, "https://img.example/a.jpg", "https://img.example/b.jpg");
        assertEquals(0, saveButtonsShown(notSaving));

        assertEquals(0, slide(2, true, "https://img.example/a.jpg", "https://img.example/b.jpg").getCurrentItem());
    }
}
