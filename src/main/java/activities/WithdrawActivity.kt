/*
 * Fetches the account balance each time the screen is created and shows the result. onCreate shows
 * the progress bar and subscribes to the repository's balance Single through RxHelper's
 * transformer. On success it stores the numeric balance in Preference and shows the formatted
 * amount. On failure it shows either a network message or a generic one. The subscription goes
 * into a CompositeDisposable that onDestroy disposes, so neither callback reaches the views of a
 * destroyed screen.
 */
package activities

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import entities.data.applications.Balance
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import utils.Preference
import utils.Repository
import utils.RxHelper

/**
 * The drawer's "Withdraw" screen: loads the account balance from the server and shows the amount
 * available to withdraw.
 */
class WithdrawActivity : AppCompatActivity() {

    /**
     * Holds the balance request so that onDestroy can cancel it. Each onCreate adds one
     * disposable.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        val progress = findViewById<ProgressBar>(R.id.progress)
        val balanceText = findViewById<TextView>(R.id.balance)
        // The bar stays shown until one of the two callbacks hides it. Both use INVISIBLE, which
        // keeps the bar's layout space, so the text below does not shift.
        progress.visibility = View.VISIBLE

        // A recreated screen, for example after rotation, starts a new request, because no earlier
        // result is kept here.
        Repository.MyArea.getInstance().getBalance().compose(RxHelper().singleTransformer())
            .subscribe(
                { balance: Balance ->
                    progress.visibility = View.INVISIBLE
                    // The raw number goes to Preference, while the label gets getMoney's formatted
                    // text.
                    Preference.setBalance(this, balance.balance)
                    balanceText.text = balance.getMoney()
                },
                { error ->
                    progress.visibility = View.INVISIBLE
                    // Only UnknownHostException, which is raised when the host name cannot be
                    // resolved, counts as having no network. Every other error, timeouts included,
                    // gets the generic message.
                    balanceText.text = getString(
                        if (error is UnknownHostException) R.string.no_network_connection
                        else R.string.an_error_occurred_while_processing_the_request
                    )
                }
            ).let { disposables.add(it) }
    }

    override fun onDestroy() {
        // Disposing before the activity is torn down means no late success or error handler
        // touches its views.
        disposables.dispose()
        super.onDestroy()
    }
}
