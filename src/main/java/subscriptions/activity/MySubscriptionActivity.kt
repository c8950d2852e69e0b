/*
 * Shows the signed-in user's subscription plan and the actions allowed on it, loading everything
 * through ShoppingCartRepository. onCreate hides the plan card and every action button, then calls
 * fetchPlan, which shows the progress bar and subscribes to getMyPlan. A successful response goes
 * to onLoadSuccess, which calls configureCurrentPlan and then configureActions. Failures end in a
 * dialog whose close button finishes the activity. Action buttons open PlansActivity with a plan
 * list and a ModifyMode, while cancelling goes through a confirmation, cancelMyPlan and a fresh
 * fetchPlan. The disposable field holds the latest subscription and is disposed in onDestroy.
 */
package subscriptions.activity

import activities.ActivityBase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.data.Reseller
import entities.data.common.UserPlan
import extensions.asAnyUtcFormattedLocalDate
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import retrofit2.HttpException
import shopping.cart.data.CartDataApiResponse
import shopping.cart.enums.ModifyMode
import shopping.cart.repository.ShoppingCartRepository
import subscriptions.PermissionManager
import subscriptions.PlanIdentifier
import subscriptions.PlanStatus
import subscriptions.data.MyPlanDataApi
import utils.RxHelper

class MySubscriptionActivity : ActivityBase() {

    /**
     * Holds whichever subscription was started last, either fetchPlan's load or the cancel call;
     * each start replaces the reference.
     */
    private var disposable: Disposable? = null

    companion object {
        fun startIntent(context: Context): Intent {
            return Intent(context, MySubscriptionActivity::class.java)
        }

        fun start(context: Activity) {
            context.startActivity(startIntent(context))
        }

        /**
         * The request code lets the calling activity receive this screen's result in its own
         * onActivityResult.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(startIntent(context), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscription)

        findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar).apply {
            setNavigationOnClickListener {
                finish()
            }
        }

        // Starts with the plan card hidden and the progress bar showing, so no layout defaults
        // appear before data arrives.
        findViewById<ConstraintLayout>(R.id.viewPlan).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        findViewById<TextView>(R.id.price).visibility = View.GONE
        findViewById<TextView>(R.id.description).visibility = View.GONE
        // All five buttons start hidden; configureActions shows only those the loaded plan allows.
        findViewById<MaterialButton>(R.id.buttonActivate).visibility = View.GONE
        findViewById<MaterialButton>(R.id.buttonReactivate).visibility = View.GONE
        findViewById<MaterialButton>(R.id.buttonUpgrade).visibility = View.GONE
        findViewById<MaterialButton>(R.id.buttonDowngrade).visibility = View.GONE
        findViewById<MaterialButton>(R.id.buttonCancel).visibility = View.GONE

        fetchPlan()
    }

    override fun onDestroy() {
        // Disposing stops a pending load or cancel from running callbacks that touch this
        // activity's views after it is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A reload happens only when the result is RESULT_OK and the returned intent carries
            // the boolean extra "success" set to true; a null intent gives null == true, which is
            // false, so nothing reloads.
            7987 -> if (resultCode == Activity.RESULT_OK) {
                if (data?.getBooleanExtra("success", false) == true) {
                    fetchPlan()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun fetchPlan() {
        // Resetting the card and progress bar makes a reload after a plan change look the same as
        // the first load.
        findViewById<ConstraintLayout>(R.id.viewPlan).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        // If getMyPlan returns null, the safe calls skip subscribing, disposable becomes null, no
        // callback runs and the progress bar stays visible.
        disposable = ShoppingCartRepository.getMyPlan()?.compose(RxHelper().singleTransformer())
            ?.subscribe({
                onLoadSuccess(it)
            }, {
                onLoadError(it)
            })
    }

    /**
     * A null plan switches the card from the stats panel to the advantage panel; otherwise the
     * stats panel is filled from the plan.
     */
    private fun configureCurrentPlan(plan: UserPlan?) {
        findViewById<ConstraintLayout>(R.id.viewPlan).visibility = View.VISIBLE
        findViewById<CircularRevealLinearLayout>(R.id.viewPlanStats).visibility = View.VISIBLE
        findViewById<CircularRevealLinearLayout>(R.id.viewPlanAdvantage).visibility = View.GONE

        val name = findViewById<TextView>(R.id.name)
        val price = findViewById<TextView>(R.id.price)
        val description = findViewById<TextView>(R.id.description)

        // A null plan shows the no-active-plan name and description strings with an empty price.
        if (plan == null) {

            findViewById<CircularRevealLinearLayout>(R.id.viewPlanStats).visibility =
                View.GONE
            findViewById<CircularRevealLinearLayout>(R.id.viewPlanAdvantage).visibility =
                View.VISIBLE

            name.text = getString(R.string.plan_no_active_plan_label)
            price.text = ""
            description.text = getString(R.string.plan_no_active_plan_activate_label)

        } else {

            // Reseller.planFor maps the plan identifier to the title, price text and price
            // description shown here.
            val planInfo = Reseller.planFor(plan.identifier)
            name.text = planInfo.title
            price.text = planInfo.price
            description.text = planInfo.priceDescription

            // Price and description are made visible for every identifier except STARTER and
            // INFLUENCER.
            if (plan.identifier != PlanIdentifier.STARTER && plan.identifier != PlanIdentifier.INFLUENCER) {
                price.visibility = View.VISIBLE
                description.visibility = View.VISIBLE
            }

            // Each counter shows current versus required, for example 3 reviews this pay period
            // with 5 required gives "3 (5)".
            val reviews =
                "${plan.currentReviewsForPayPeriod} (${plan.numberOfReviewsRequired})"
            val referees =
                "${plan.currentRefereesForPayPeriod} (${plan.numberOfRefereesRequired})"

            findViewById<TextView>(R.id.textStatus).text = plan.status.title()
            findViewById<TextView>(R.id.textReviews).text = reviews
            findViewById<TextView>(R.id.textReferees).text = referees

            (findViewById<TextView>(R.id.textReviews).parent as? View)?.let {
                // The row holding the counter is shown only when the required count is above zero;
                // the safe cast means nothing changes if the parent is not a View.
                it.visibility = if (plan.numberOfReviewsRequired > 0) View.VISIBLE else View.GONE
            }

            (findViewById<TextView>(R.id.textReferees).parent as? View)?.let {
                it.visibility = if (plan.numberOfRefereesRequired > 0) View.VISIBLE else View.GONE
            }

            // The due-date row is set both ways, shown with a formatted date when present and
            // hidden when null, so a reload cannot leave an old value showing.
            if (plan.nextDueDate != null) {
                (findViewById<TextView>(R.id.textDate).parent as? View)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textDate).text =
                    plan.nextDueDate.asAnyUtcFormattedLocalDate()
            } else {
                (findViewById<TextView>(R.id.textDate).parent as? View)?.let {
                    it.visibility = View.GONE
                }
            }

            // Same rule as the due date, applied to the last payment date row.
            if (plan.lastPaymentDate != null) {
                (findViewById<TextView>(R.id.textLast).parent as? View)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textLast).text =
                    plan.lastPaymentDate.asAnyUtcFormattedLocalDate()
            } else {
                (findViewById<TextView>(R.id.textLast).parent as? View)?.let {
                    it.visibility = View.GONE
                }
            }

            // Sets price and description visible for PROFESSIONAL and BUSINESS; other identifiers
            // keep the visibility set above.
            when (plan.identifier) {
                PlanIdentifier.PROFESSIONAL -> {
                    price.visibility = View.VISIBLE
                    description.visibility = View.VISIBLE
                }

                PlanIdentifier.BUSINESS -> {
                    price.visibility = View.VISIBLE
                    description.visibility = View.VISIBLE
                }

                else -> {
                }
            }
        }
    }

    /**
     * Hides every button first so a reload after a plan change never leaves a button from the
     * previous state, then picks buttons from the user plan's status.
     */
    private fun configureActions(planData: MyPlanDataApi?) {
        val buttonActivate = findViewById<MaterialButton>(R.id.buttonActivate)
        val buttonReactivate = findViewById<MaterialButton>(R.id.buttonReactivate)
        val buttonUpgrade = findViewById<MaterialButton>(R.id.buttonUpgrade)
        val buttonDowngrade = findViewById<MaterialButton>(R.id.buttonDowngrade)
        val buttonCancel = findViewById<MaterialButton>(R.id.buttonCancel)

        buttonActivate.visibility = View.GONE
        buttonReactivate.visibility = View.GONE
        buttonUpgrade.visibility = View.GONE
        buttonDowngrade.visibility = View.GONE
        buttonCancel.visibility = View.GONE

        // A null response body or a null userPlan both count as having no plan, which offers only
        // activation.
        if (planData?.userPlan == null) {
            // The safe-call chain treats null planData or an empty list as nothing to activate;
            // comparing with true also lets the listener use planData as non-null.
            if (planData?.plansToActivate?.isNotEmpty() == true) {
                buttonActivate.visibility = View.VISIBLE

                buttonActivate.setOnClickListener {
                    // Every button passes PermissionManager.EvaluationResult with true, the
                    // matching plan list as an array, and the ModifyMode for that action.
                    PlansActivity.start(
                        this,
                        PermissionManager.EvaluationResult(
                            true,
                            planData.plansToActivate.toTypedArray(),
                            ModifyMode.ACTIVATE
                        )
                    )
                }
            }
        } else {
            // ACTIVE offers upgrade and downgrade when their lists are non-empty, and cancel
            // always; CANCELLED and SUSPENDED both offer reactivation; NONE shows no button.
            when (planData.userPlan.status) {
                PlanStatus.ACTIVE -> {
                    if (planData.plansToUpgrade.isNotEmpty()) {
                        buttonUpgrade.visibility = View.VISIBLE

                        buttonUpgrade.setOnClickListener {
                            PlansActivity.start(
                                this,
                                PermissionManager.EvaluationResult(
                                    true,
                                    planData.plansToUpgrade.toTypedArray(),
                                    ModifyMode.UPGRADE
                                )
                            )
                        }
                    }

                    if (planData.plansToDowngrade.isNotEmpty()) {
                        buttonDowngrade.visibility = View.VISIBLE

                        buttonDowngrade.setOnClickListener {
                            PlansActivity.start(
                                this,
                                PermissionManager.EvaluationResult(
                                    true,
                                    planData.plansToDowngrade.toTypedArray(),
                                    ModifyMode.DOWNGRADE
                                )
                            )
                        }
                    }

                    // Cancel does not depend on any plan list, and confirmCancelPlan asks before
                    // anything is sent.
                    buttonCancel.visibility = View.VISIBLE
                    buttonCancel.setOnClickListener {
                        confirmCancelPlan()
                    }
                }

                PlanStatus.CANCELLED -> {
                    if (planData.plansToReactivate.isNotEmpty()) {
                        buttonReactivate.visibility = View.VISIBLE

                        buttonReactivate.setOnClickListener {
                            PlansActivity.start(
                                this,
                                PermissionManager.EvaluationResult(
                                    true,
                                    planData.plansToReactivate.toTypedArray(),
                                    ModifyMode.REACTIVATE
                                )
                            )
                        }
                    }
                }

                PlanStatus.SUSPENDED -> {
                    if (planData.plansToReactivate.isNotEmpty()) {
                        buttonReactivate.visibility = View.VISIBLE
                        buttonReactivate.setOnClickListener {
                            PlansActivity.start(
                                this,
                                PermissionManager.EvaluationResult(
                                    true,
                                    planData.plansToReactivate.toTypedArray(),
                                    ModifyMode.REACTIVATE
                                )
                            )
                        }
                    }
                }

                PlanStatus.NONE -> {}
            }

        }

    }

    private fun onLoadSuccess(data: CartDataApiResponse<MyPlanDataApi>) {
        // INVISIBLE hides the progress bar while keeping its layout space.
        findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        if (data.success) {
            // A successful response without a user plan still reaches configureCurrentPlan as
            // null, which shows the no-plan view.
            configureCurrentPlan(data.data?.userPlan)
            configureActions(data.data)
        } else {
            // Prefers errorMessage and otherwise falls back to errorCode; for example, a null
            // message with code 403 shows "Failed with error code: 403". Closing the dialog
            // finishes the activity.
            MaterialAlertDialogBuilder(this@MySubscriptionActivity)
                .setMessage(if (data.errorMessage != null) "Failed with error: " + data.errorMessage else "Failed with error code: " + data.errorCode)
                .setPositiveButton(R.string.close) { _, _ -> finish() }
                .create()
                .show()
        }
    }

    fun onLoadError(error: Throwable) {
        // UnknownHostException maps to the no-network message, Retrofit's HttpException for a
        // non-2xx response to the processing-error message, and any other throwable to the
        // unknown-error message.
        val msg: String = when (error) {
            is UnknownHostException -> {
                getString(R.string.no_network_connection)
            }
            is HttpException -> {
                getString(R.string.an_error_occurred_while_processing_the_request)
            }
            else -> {
                getString(R.string.unknown_error)
            }
        }

        // Closing the dialog finishes the activity, so any failed load or cancel ends on this
        // dialog and then leaves the screen.
        MaterialAlertDialogBuilder(this@MySubscriptionActivity)
            .setMessage(msg)
            .setPositiveButton(R.string.close) { _, _ -> finish() }
            .create()
            .show()
    }

    /**
     * Nothing is sent unless the user picks Yes; No only dismisses the dialog.
     */
    private fun confirmCancelPlan() {
        MaterialAlertDialogBuilder(this@MySubscriptionActivity)
            .setMessage("Are you sure you want to cancel your current plan?")
            .setPositiveButton(R.string.yes) { _, _ ->
                disposable = ShoppingCartRepository.cancelMyPlan()?.compose(RxHelper().completableTransformer())
                    ?.subscribe({
                        // A completed cancel triggers a full reload so the status and buttons
                        // reflect the cancelled plan, while an error goes through onLoadError and
                        // closes the screen.
                        fetchPlan()
                    }, {
                        onLoadError(it)
                    })
            }
            .setNegativeButton(R.string.no, null)
            .create()
            .show()
    }
}
