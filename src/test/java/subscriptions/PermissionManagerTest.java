/*
 * Tests the Kotlin PermissionManager through its companion. evaluate returns an EvaluationResult
 * for a permission, based on the user stored in Preference, and autoEvaluate either runs the given
 * action or shows a dialog that leads to PlansActivity. storeUser saves a User with counts of
 * owned and consulted points and, when a plan is given, a UserPlan with its status and its owner
 * and consultant limits. Expected outcomes are built with EvaluationResult's companion factories
 * and compared by equality.
 */
package subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import entities.data.common.User;
import entities.data.common.UserPlan;
import kotlin.Unit;
import net.talrolor.xmap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import subscriptions.PermissionManager.EvaluationResult;
import subscriptions.activity.PlansActivity;
import utils.Preference;

/** Plan gate: without a plan, with a lapsed plan or past a plan's limit, the action is refused and plans are offered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Short alias for the companion factories that build expected results, such as activateAll()
     * or reactivate(plan).
     */
    private static final EvaluationResult.Companion RESULT = EvaluationResult.Companion;

    /**
     * Parameters come in the order maxOwner, maxConsultant, owned, consulted, but UserPlan takes
     * maxConsultant before maxOwner, so the call swaps them; a null plan stores a user who has no
     * plan.
     */
    private static void storeUser(PlanIdentifier plan, PlanStatus status, int maxOwner, int maxConsultant, int owned, int consulted) {
        User user = new User();
        user.setXPointsOwned(owned);
        user.setXPointsConsulted(consulted);
        if (plan != null) {
            user.setUserPlan(new UserPlan(plan, null, null, null, null, null, 0.0, 0, 0, 0, 0,
                    maxConsultant, maxOwner, status));
        }
        // evaluate reads the user from Preference, so each test stores one before evaluating.
        Preference.INSTANCE.setUser(RuntimeEnvironment.getApplication(), user);
    }

    private static EvaluationResult evaluate(UserPermission permission) {
        return PermissionManager.Companion.evaluate(permission);
    }

    @Test
    public void withoutAUserTheActionIsRefusedAndEveryPlanIsOfferedToActivate() {
        // No user is stored here, so the gate has no user; the action returns Unit.INSTANCE
        // because a Kotlin function type is expected.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ran = {false};
        PermissionManager.Companion.autoEvaluate(activity, UserPermission.EVENT_CREATE, () -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ran[0]);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlansActivity.class.getName(), started.getComponent().getClassName());
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = plans.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void anActivePlanWithinItsLimitRunsTheActionWithoutADialog() {
        // STARTER is active with an owner limit of 5 and 4 points owned: 4 < 5, so the action runs
        // at once and no dialog is shown.
        storeUser(PlanIdentifier.STARTER, PlanStatus.ACTIVE, 5, 0, 4, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ran = {false};
        PermissionManager.Companion.autoEvaluate(activity, UserPermission.X_POINT_CREATE_AS_OWNER, () -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        assertTrue(ran[0]);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void aUserWithoutAPlanActivatesAndALapsedPlanIsReactivatedBeforeAnyOtherRule() {
        // SUSPENDED, CANCELLED and NONE each give reactivate for the same plan, whatever the
        // permission, even with the owned and consulted counts at zero.
        storeUser(null, null, 0, 0, 0, 0);
        assertEquals(RESULT.activateAll(), evaluate(UserPermission.MEONMAP_CREATE));

        storeUser(PlanIdentifier.BUSINESS, PlanStatus.SUSPENDED, 100, 0, 0, 0);
        assertEquals(RESULT.reactivate(PlanIdentifier.BUSINESS), evaluate(UserPermission.EVENT_CREATE));
        assertEquals(RESULT.reactivate(PlanIdentifier.BUSINESS), evaluate(UserPermission.X_POINT_CREATE_AS_OWNER));

        storeUser(PlanIdentifier.INFLUENCER, PlanStatus.CANCELLED, 5, 0, 0, 0);
        assertEquals(RESULT.reactivate(PlanIdentifier.INFLUENCER), evaluate(UserPermission.X_POINT_CREATE_AS_CONSULTANT));

        storeUser(PlanIdentifier.STARTER, PlanStatus.NONE, 5, 0, 0, 0);
        assertEquals(RESULT.reactivate(PlanIdentifier.STARTER), evaluate(UserPermission.RECEIVE_PAID_CALL));
    }

    @Test
    public void ownersAtTheirPlanLimitAreOfferedTheLargerPlans() {
        // Both STARTER cases are at their owner limit: with a limit of 3 the result is
        // activateAll, with 5 it is PROFESSIONAL and BUSINESS; PROFESSIONAL with 30 owned against
        // 25 is offered BUSINESS, and BUSINESS at 100 of 100 is offered INFLUENCER.
        storeUser(PlanIdentifier.STARTER, PlanStatus.ACTIVE, 3, 0, 3, 0);
        assertEquals(RESULT.activateAll(), evaluate(UserPermission.X_POINT_CREATE_AS_OWNER));
        storeUser(PlanIdentifier.STARTER, PlanStatus.ACTIVE, 5, 0, 5, 0);
        assertEquals(RESULT.activate(PlanIdentifier.PROFESSIONAL, PlanIdentifier.BUSINESS), evaluate(UserPermission.X_POINT_CREATE_AS_OWNER));
        storeUser(PlanIdentifier.PROFESSIONAL, PlanStatus.ACTIVE, 25, 0, 30, 0);
        assertEquals(RESULT.activate(PlanIdentifier.BUSINESS), evaluate(UserPermission.X_POINT_CREATE_AS_OWNER));
        storeUser(PlanIdentifier.BUSINESS, PlanStatus.ACTIVE, 100, 0, 100, 0);
        assertEquals(RESULT.activate(PlanIdentifier.INFLUENCER), evaluate(UserPermission.X_POINT_CREATE_AS_OWNER));
    }

    @Test
    public void consultantsAreLimitedByPlanExceptInfluencerAndCommissionsNeedInfluencer() {
        // STARTER with a consultant limit of 0 gets activateAll for consultant points and must
        // upgrade to INFLUENCER for referral commissions.
        storeUser(PlanIdentifier.STARTER, PlanStatus.ACTIVE, 5, 0, 0, 0);
        assertEquals(RESULT.activateAll(), evaluate(UserPermission.X_POINT_CREATE_AS_CONSULTANT));
        assertEquals(RESULT.upgrade(PlanIdentifier.INFLUENCER), evaluate(UserPermission.RECEIVE_REFERRAL_COMMISSIONS));

        // BUSINESS with a consultant limit of 10: 10 consulted reaches it, so creating as
        // consultant and consulting both give upgrade to INFLUENCER, while 9 consulted is
        // authorized.
        storeUser(PlanIdentifier.BUSINESS, PlanStatus.ACTIVE, 100, 10, 0, 10);
        assertEquals(RESULT.upgrade(PlanIdentifier.INFLUENCER), evaluate(UserPermission.X_POINT_CREATE_AS_CONSULTANT));
        assertEquals(RESULT.upgrade(PlanIdentifier.INFLUENCER), evaluate(UserPermission.X_POINT_CONSULT));
        storeUser(PlanIdentifier.BUSINESS, PlanStatus.ACTIVE, 100, 10, 0, 9);
        assertTrue(evaluate(UserPermission.X_POINT_CREATE_AS_CONSULTANT).getAuthorized());

        // INFLUENCER with a consultant limit of 0 and 500 consulted is still authorized, so no
        // consultant limit applies to it, and it may receive commissions.
        storeUser(PlanIdentifier.INFLUENCER, PlanStatus.ACTIVE, 5, 0, 0, 500);
        assertEquals(RESULT.authorized(), evaluate(UserPermission.X_POINT_CREATE_AS_CONSULTANT));
        assertEquals(RESULT.authorized(), evaluate(UserPermission.RECEIVE_REFERRAL_COMMISSIONS));
    }
}
