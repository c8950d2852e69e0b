/*
 * Screen that lists each plan of a PermissionManager.EvaluationResult, with a button labelled by
 * the evaluation's mode. The evaluation arrives as a required parcelable extra, and
 * Reseller.planFor turns each entry of its plans into a PlanInfo. A chosen plan goes to
 * ShoppingCartRepository: activateFreePlan when activating a plan priced FREE, otherwise
 * addSubscriptionItem followed by the shopping cart screen. Each request shows the progress bar
 * until it ends and is kept in a CompositeDisposable disposed in onDestroy. Failures, including a
 * null request from the repository, end in an error dialog.
 */
package subscriptions.activity

import activities.ActivityBase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.data.Reseller
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import retrofit2.HttpException
import shopping.cart.activity.ShoppingCartActivity
import shopping.cart.enums.ModifyMode
import shopping.cart.repository.ShoppingCartRepository
import subscriptions.PermissionManager
import subscriptions.PlanInfo
import utils.RxHelper

/**
 * Lists the plans of a PermissionManager evaluation. A free plan to activate is activated by the
 * server; any other choice goes into the shopping cart, and the plan takes effect once the cart is
 * paid. Reports RESULT_OK with a true "success" extra when the plan was activated or paid.
 */
class PlansActivity : ActivityBase() {

    /**
     * Set in onCreate before the list exists, so every later use sees it initialised.
     */
    private lateinit var evaluation: PermissionManager.EvaluationResult
    /**
     * Holds each running request so onDestroy can cancel it before its callbacks touch a destroyed
     * activity.
     */
    private val disposables = CompositeDisposable()
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)

        // !! makes a missing extra crash at start; start and startIntent are the ways that set it.
        evaluation = intent.getParcelableExtra(EXTRA_EVALUATION)!!

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        progress = findViewById(R.id.progress)
        // INVISIBLE rather than GONE, so showing the bar later does not shift the layout.
        progress.visibility = View.INVISIBLE

        val plans = evaluation.plans.map { Reseller.planFor(it) }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PlansActivity)
            // The adapter only reports the click; all request logic stays in onPlanSelected.
            adapter = Adapter(plans, evaluation.mode) { onPlanSelected(it) }
        }
    }

    override fun onDestroy() {
        // Disposed before super, so no pending result arrives during teardown.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the cart's result is handled here; every other request code goes to the base class.
        if (requestCode == CART_REQUEST_CODE) {
            // The plan counts as taken only when the cart reports a finished payment.
            if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("success", false) == true) {
                finishWithSuccess()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onPlanSelected(plan: PlanInfo) {
        progress.visibility = View.VISIBLE

        // The cart is skipped only for a free plan in ACTIVATE mode; a free plan in any other mode
        // still goes through addSubscriptionItem and the cart.
        if (evaluation.mode == ModifyMode.ACTIVATE && isFree(plan)) {
            // If the repository returns null, no subscription is made and the ?: at the end
            // reaches onNotSignedIn. A non-null result always yields a disposable, so that branch
            // runs only on null.
            ShoppingCartRepository.activateFreePlan(plan.identifier)
                ?.compose(RxHelper().singleTransformer())
                ?.subscribe({
                    progress.visibility = View.INVISIBLE
                    // A failed response with a null errorMessage falls back to the unknown_error
                    // text.
                    if (it.success)
                        finishWithSuccess()
                    else
                        showError(it.errorMessage ?: getString(R.string.unknown_error))
                }, { onError(it) })
                ?.also { disposables.add(it) }
                ?: onNotSignedIn()
        } else {
            ShoppingCartRepository.addSubscriptionItem(plan.identifier, evaluation.mode)
                ?.compose(RxHelper().singleTransformer())
                ?.subscribe({
                    progress.visibility = View.INVISIBLE
                    if (it.success)
                        // onActivityResult finishes this screen only when the cart returns
                        // RESULT_OK with success=true; otherwise the list stays open.
                        ShoppingCartActivity.start(this, CART_REQUEST_CODE)
                    else
                        showError(it.errorMessage ?: getString(R.string.unknown_error))
                }, { onError(it) })
                ?.also { disposables.add(it) }
                ?: onNotSignedIn()
        }
    }

    /**
     * Compares the displayed price text, so only exactly "FREE" counts; "Free" or "0" take the
     * cart path.
     */
    private fun isFree(plan: PlanInfo) = plan.price == "FREE"

    /**
     * Hides the progress bar and shows only the generic unknown_error text.
     */
    private fun onNotSignedIn() {
        progress.visibility = View.INVISIBLE
        showError(getString(R.string.unknown_error))
    }

    /**
     * Maps the error to a message: a DNS failure means no network, an HTTP status error is a
     * processing error, and anything else is unknown.
     */
    private fun onError(error: Throwable) {
        progress.visibility = View.INVISIBLE
        error.printStackTrace()
        showError(
            when (error) {
                is UnknownHostException -> getString(R.string.no_network_connection)
                is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
                else -> getString(R.string.unknown_error)
            }
        )
    }

    private fun showError(message: String) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(R.string.close, null)
            .create()
            .show()
    }

    private fun finishWithSuccess() {
        // Same result contract that onActivityResult expects from the cart: RESULT_OK plus
        // success=true.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("success", true) })
        finish()
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val price: TextView = view.findViewById(R.id.price)
        val description: TextView = view.findViewById(R.id.description)
        val includes: TextView = view.findViewById(R.id.includes)
        /**
         * The views are looked up once per holder, not on every bind.
         */
        val button: MaterialButton = view.findViewById(R.id.buttonSelect)
    }

    private class Adapter(
        private val plans: List<PlanInfo>,
        private val mode: ModifyMode,
        private val onSelect: (PlanInfo) -> Unit
    ) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * attachToRoot must be false because RecyclerView adds the item view to itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_plan_item, parent, false)
        )

        override fun getItemCount() = plans.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val plan = plans[position]
            holder.title.text = plan.title
            holder.price.text = plan.price
            // A reactivation also costs the plan's reactivation fee.
            holder.description.text = if (mode == ModifyMode.REACTIVATE && plan.reactivationFee.isNotBlank())
                "${plan.priceDescription}\nReactivation fee: ${plan.reactivationFee}".trim()
            else
                plan.priceDescription
            // Includes and requires are joined into one list, one title per line; for example, one
            // included and one required item give two lines.
            holder.includes.text = (plan.includes.map { it.fullTitle() } + plan.requires.map { it.fullTitle() })
                .joinToString("\n")
            // when over the enum is exhaustive, so adding a ModifyMode constant fails to compile
            // until it gets a label here.
            holder.button.text = when (mode) {
                ModifyMode.ACTIVATE -> "Activate"
                ModifyMode.REACTIVATE -> "Reactivate"
                ModifyMode.UPGRADE -> "Upgrade"
                ModifyMode.DOWNGRADE -> "Downgrade"
                ModifyMode.PROLONG -> "Prolong"
            }
            // Set on every bind, so a recycled holder's button acts on the plan now shown.
            holder.button.setOnClickListener { onSelect(plan) }
        }
    }

    companion object {
        private const val EXTRA_EVALUATION = "evaluation"
        // MySubscriptionActivity reloads its plan on this request code's result.
        private const val PLANS_REQUEST_CODE = 7987
        /**
         * Distinct from PLANS_REQUEST_CODE, so the cart's result is not mistaken for this screen's
         * own result.
         */
        private const val CART_REQUEST_CODE = 7988

        /**
         * Needs an Activity because the result comes back to it under PLANS_REQUEST_CODE.
         */
        fun start(context: Activity, evaluation: PermissionManager.EvaluationResult) {
            context.startActivityForResult(startIntent(context, evaluation), PLANS_REQUEST_CODE)
        }

        /**
         * For callers that launch the screen themselves and pick their own request code.
         */
        fun startIntent(context: Context, evaluation: PermissionManager.EvaluationResult) =
            Intent(context, PlansActivity::class.java).putExtra(EXTRA_EVALUATION, evaluation)
    }
}
