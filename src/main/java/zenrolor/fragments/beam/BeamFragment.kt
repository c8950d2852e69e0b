/*
 * A bottom-sheet page with three buttons, each of which posts a beam request of a different kind
 * for the event id taken from the arguments. A click greys out and disables all three buttons and
 * schedules them to come back after 5000 ms. It then builds a Retrofit client, sends the JSON body
 * with a bearer token and subscribes to the result. The response or error is only logged.
 * onDestroy disposes the subscription and cancels the pending re-enable.
 */
package zenrolor.fragments.beam

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import contracts.requests.RTM

import entities.data.common.Beam

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import utils.Preference
import utils.Repository
import utils.RxHelper

import net.talrolor.xmap.R

class BeamFragment : Fragment(), SupportBottomSheet {

    private var btnBeam1: AppCompatImageButton? = null
    private var btnBeam2: AppCompatImageButton? = null
    private var btnBeam3: AppCompatImageButton? = null

    private var disposable: Disposable? = null

    private var bottomSheetController: BottomSheetController? = null
    private var eventId: String? = null

    /**
     * The no-argument Handler posts to the Looper of the thread that creates the fragment.
     */
    private var handler = Handler()
    /**
     * Keeping one Runnable instance lets onDestroy cancel exactly the callback that beam posted.
     */
    private var runnable: Runnable = Runnable { enableButtons() }

    companion object {
        const val keyEventId: String = "keyEventId"
    }

    override fun getTitle(): String? = null

    override fun showDivider(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is set only when the parent fragment implements BottomSheetController;
        // otherwise it stays null.
        if (parentFragment is BottomSheetController) {
            bottomSheetController = parentFragment as BottomSheetController
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_beam, container, false)

        arguments?.also {
            eventId = it.getString(keyEventId)
        }

        btnBeam1 = view.findViewById(R.id.beam1)
        btnBeam2 = view.findViewById(R.id.beam2)
        btnBeam3 = view.findViewById(R.id.beam3)

        // Each button maps to one kind value: beam1 sends "soon", beam2 sends "open" and beam3
        // sends "hot".
        btnBeam1?.setOnClickListener {
            beam("soon")
        }
        btnBeam2?.setOnClickListener {
            beam("open")
        }
        btnBeam3?.setOnClickListener {
            beam("hot")
        }

        return view
    }

    private fun beam(type: String) {
        // Disabling first blocks repeat clicks. Re-enabling runs on the timer, not on the
        // response, so a response can still arrive after the buttons are back.
        disableButtons()
        // Buttons come back after a short cooldown
        handler.postDelayed(runnable, 5000)
        val token = Preference.getAccessToken(requireContext())
        // For example, with eventId "42" and the second button, the JSON is
        // {"identifier":"42","kind":"open"}.
        val body = mapOf(
            "identifier" to eventId,
            "kind" to type
        )
        val gson = Gson()
        val obj = gson.toJson(body)
        val toBody = RequestBody.create(
            MediaType.parse("application/json"),
            obj
        )
        val baseUrl = "https://beam-service.example"
        // Retrofit requires a base URL that ends in a slash, and File.separator is "/" on Android,
        // so it is appended when missing.
        val url = if (baseUrl.endsWith(File.separator)) {
            baseUrl
        } else {
            StringBuffer(baseUrl).append(File.separator).toString()
        }

        val gsonFactory = GsonConverterFactory.create()
        val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(gsonFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        builder.client(Repository.setupOkHttp(OkHttpClient.Builder()).build())
        val retrofit: Retrofit = builder.build()
        val service = retrofit.create(RTM::class.java)

        // The access token from Preference is sent in an Authorization-style "Bearer <token>"
        // header value, and the single then passes through the RxHelper transformer.
        val result = service
            .beam("Bearer $token", toBody)
            .compose(
                RxHelper<Beam>().singleTransformer()
            )
        // Each click overwrites this field, so onDestroy disposes only the most recent request's
        // subscription.
        disposable = result.subscribe(
            { danger -> success(danger) }
        ) { error: Throwable -> error(error) }
    }

    private fun success(beam: Beam) {
        Log.i("Beam", "status ${beam.status}")
        Log.i("Beam", "reason ${beam.reason}")
    }

    private fun error(error: Throwable) {
        println(error)
    }

    /**
     * Disposing and removing the callback here stops both the network result and the timed
     * re-enable from reaching views after destruction.
     */
    override fun onDestroy() {
        disposable?.dispose()
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun appear() {

    }

    override fun leave() {

    }

    /**
     * Returns without changes when the fragment is detached and context is null.
     */
    private fun disableButtons() {
        val context = context ?: return
        btnBeam1?.setColorFilter(ContextCompat.getColor(context, R.color.gray3))
        btnBeam2?.setColorFilter(ContextCompat.getColor(context, R.color.gray3))
        btnBeam3?.setColorFilter(ContextCompat.getColor(context, R.color.gray3))
        btnBeam1?.isEnabled = false
        btnBeam2?.isEnabled = false
        btnBeam3?.isEnabled = false
    }

    /**
     * Each button gets its own tint back: red, green dark and purple, in order.
     */
    private fun enableButtons() {
        val context = context ?: return
        btnBeam1?.setColorFilter(ContextCompat.getColor(context, R.color.holo_red_light))
        btnBeam2?.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_green_dark))
        btnBeam3?.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_purple))
        btnBeam1?.isEnabled = true
        btnBeam2?.isEnabled = true
        btnBeam3?.isEnabled = true
    }

    override fun canFinish(): Boolean = true

    override fun caught(action: String, data: Bundle?) {

    }
}
