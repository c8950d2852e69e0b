/*
 * Tests PlansActivity on its own, started from the intent that its companion builds for a
 * permission evaluation, with no servers and no stored session. Each helper runs the main looper
 * so the recycler has laid out its rows before they are read. The tests check that reactivation
 * offers only the lapsed plan with its fee while activation shows no fee, and that choosing a plan
 * with no session only shows an error dialog.
 */
package subscriptions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import subscriptions.PermissionManager.EvaluationResult;
import subscriptions.PlanIdentifier;

/** Change plan: the offered plans show the mode's action and a reactivation adds the fee; choosing one needs a session. */
@RunWith(RobolectricTestRunner.class)
public class PlansActivityTest {

    private static PlansActivity plans(EvaluationResult evaluation) {
        PlansActivity activity = Robolectric.buildActivity(PlansActivity.class,
                PlansActivity.Companion.startIntent(RuntimeEnvironment.getApplication(), evaluation)).setup().get();
        // Lets posted work run so the adapter's rows are bound before row reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View row(PlansActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // shown rows can be read.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aReactivationOffersTheLapsedPlanWithItsFee() {
        PlansActivity activity = plans(EvaluationResult.Companion.reactivate(PlanIdentifier.BUSINESS));
        // A reactivation offers exactly one plan, the lapsed one.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View row = row(activity, 0);
        assertEquals("Business", text(row, R.id.title));
        assertEquals("Reactivate", text(row, R.id.buttonSelect));
        assertTrue(text(row, R.id.description).contains("Reactivation fee: $50"));

        // The activate-all evaluation is a contrast case: its first row reads Activate and carries
        // no fee line.
        View activate = row(plans(EvaluationResult.Companion.activateAll()), 0);
        assertEquals("Activate", text(activate, R.id.buttonSelect));
        assertFalse(text(activate, R.id.description).contains("Reactivation fee"));
    }

    @Test
    public void choosingAPlanWithoutASessionShowsAnErrorAndOpensNothing() {
        PlansActivity activity = plans(EvaluationResult.Companion.activateAll());
        // No session is stored in this test, which is the case it exercises.
        row(activity, 0).findViewById(R.id.buttonSelect).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unknown_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is asked of the system, and the screen stays open behind the error.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
