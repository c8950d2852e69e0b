/*
 * Runs a location service that posts notifications when fixes arrive or location availability
 * changes, and uploads each position to a server. notificationState holds the last notification
 * state entered, so repeated events do not repost the same notification. Availability changes act
 * only while the stored update-location preference is on: when location returns, the service goes
 * foreground with a low-key update notification, and when location is lost an alert is posted if
 * the user is authenticated. Uploads send latitude and longitude with the stored access token, and
 * an UnknownHostException raises a no-internet alert. Stopping clears the preference and
 * broadcasts a stop intent.
 */
package eltavex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.JsonObject
import core.MyArea
import io.reactivex.observers.DisposableSingleObserver
import java.net.UnknownHostException
import java.util.NoSuchElementException
import eltavex.repository.MeOnMapLocationManager
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import services.LocationService
import utils.Preference
import utils.Repository
import utils.RxHelper

class LocationUpdatesService : LocationService() {

    /**
     * This is set in onCreate, and every method that posts or cancels a notification uses it, so
     * none of them may run before onCreate.
     */
    private lateinit var mNotificationManager: NotificationManager
    /**
     * All three notifications share this channel. On API 26 and later the channel must exist
     * before anything is posted, which onCreate ensures.
     */
    private val CHANNEL_ID = "channel_01"

    /**
     * Each notify call is guarded by a check against this state, so a notification is posted only
     * on the transition into its state. It starts at NONE, so the first fix posts the update
     * notification.
     */
    private var notificationState = LocationUpdatesStateNotification.NOTIFICATION_NONE

    /**
     * Distinct ids let the three notifications coexist and be removed separately; for example,
     * cancel(notifNoLocId) removes only the no-location alert.
     */
    private val notifUpdateId = 112233
    private val notifNoLocId = 223344
    private val notifNoInetId = 334455
    /**
     * All three PendingIntents target the same service component, so distinct request codes keep
     * them from being treated as one. FLAG_UPDATE_CURRENT then only refreshes the extras within
     * each code.
     */
    private val pendingUpdateId = 1234
    private val pendingNoLocId = 2345
    private val pendingNoInetId = 3456

    override fun onCreate() {
        super.onCreate()

        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26 (O) onward. Older versions post without a
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.product_name)
            val mChannel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Builds the alert for lost location. Tapping it sends this service an intent with the boolean
     * stop extra set, and the alert removes itself when tapped.
     */
    fun getNotificationNoLocation(): Notification {
        val context = this
        val launchActivityIntent = Intent(context, LocationUpdatesService::class.java)
        // The ticker text is built from the last stored location.
        val text = getLocationText(mLocation)
        launchActivityIntent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.EXTRA_STOP_UPDATELOCATION", true)

        val servicePendingIntent = PendingIntent.getService(this,
            pendingNoLocId, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentText(resources.getString(R.string.meonmap_text))
            .setContentTitle(resources.getString(R.string.meonmap_disabled_location_title))
            .setContentIntent(servicePendingIntent)
            .setOngoing(false)
            .setAutoCancel(true)// Remove when dismiss
            .setSmallIcon(R.drawable.application_icon_circle)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())

        // The priority is set only from API 24 (N) onward. On API 26 and later the channel's
        // importance takes precedence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        return builder.build()
    }

    /**
     * This has the same layout as the no-location alert, but with the internet title and its own
     * request code, so the two PendingIntents stay separate.
     */
    fun getNotificationNoInternet(): Notification {
        val context = this
        val intent = Intent(context, LocationUpdatesService::class.java)
        val text = getLocationText(mLocation)
        intent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.EXTRA_STOP_UPDATELOCATION", true)

        val pendingIntent = PendingIntent.getService(this,
            pendingNoInetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentIntent(pendingIntent)
            .setContentText(resources.getString(R.string.meonmap_text))
            .setContentTitle(resources.getString(R.string.meonmap_internet_title))
            .setOngoing(false)
            .setAutoCancel(true)// Remove when dismiss
            .setSmallIcon(R.drawable.application_icon_circle)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        return builder.build()
    }

    /**
     * Builds the update notification. One stop intent serves as the remove action, the tap action
     * and the delete action, so even dismissing the notification sends the stop intent. Secret
     * visibility keeps it off the lock screen.
     */
    private fun getNotification(): Notification {
        val context = this
        val servicePendingIntent: PendingIntent
        val launchActivityIntent = Intent(this, LocationUpdatesService::class.java)
        launchActivityIntent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.EXTRA_STOP_UPDATELOCATION", true)
        servicePendingIntent = PendingIntent.getService(this,
            pendingUpdateId, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentText("Location Update Enabled")
            .addAction(R.drawable.ic_cancel, getString(R.string.remove_location_updates),
                servicePendingIntent)
            .setOngoing(false)
            .setAutoCancel(true)// Remove when dismiss
            .setSmallIcon(R.drawable.application_icon_circle)
            .setWhen(System.currentTimeMillis())
// Set pending intents for notification deletion.
            .setDeleteIntent(servicePendingIntent)
// Set Notification content.
            .setContentIntent(servicePendingIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)

        return builder.build()
    }

    /**
     * The stored update flag is cleared before the broadcast, so anything reacting to the
     * broadcast already sees updates as off. The base class then finishes stopping.
     */
    override fun onStopCommand() {
        MeOnMapLocationManager.setMeOnMapUpdateLocation(this, false)
        this.sendBroadcast(Intent("stop_update_intent_key"))
        super.onStopCommand()
    }

    /**
     * The update notification is posted only on the transition into NOTIFICATION_UPDATE. Later
     * fixes leave it alone.
     */
    override fun onNewLocation(location: Location) {
        super.onNewLocation(location)

        // Intent: Position update
        if (notificationState != LocationUpdatesStateNotification.NOTIFICATION_UPDATE) {
            notificationState = LocationUpdatesStateNotification.NOTIFICATION_UPDATE
            mNotificationManager.notify(notifUpdateId, getNotification())
        }
    }

    override fun onLocationAvailableAction(locAvail: Boolean) {

        // Check if MeOnMap update is enabled
        val updateLocation = Preference.getMeOnMapUpdateLocation(this)
        // The preference is a map, and only the value of its first entry is read. An empty map
        // makes first() throw NoSuchElementException, which is treated as disabled, as is a null
        // value.
        val updateLocationEnabled = try {updateLocation[updateLocation.keys.first()] ?: false } catch (e: NoSuchElementException) { false }
        if(!updateLocationEnabled) return

        // Intent: Status change
        if (!locAvail) {
            // The alert is posted only when entering the no-location state while authenticated.
            // The early return keeps it from being cancelled below.
            if (notificationState != LocationUpdatesStateNotification.NOTIFICATION_NO_LOCATION
                    && MyArea.isAuthenticated()) {
                notificationState = LocationUpdatesStateNotification.NOTIFICATION_NO_LOCATION
                mNotificationManager.notify(notifNoLocId, getNotificationNoLocation())
                return
            }
        }
        else {
            // When location is available, the service is promoted to foreground under
            // notifUpdateId, which replaces any update notification already posted with that id.
            val notif = getNotification()
            notif.flags = Notification.FLAG_AUTO_CANCEL
            notif.visibility = Notification.VISIBILITY_SECRET
            startForeground(notifUpdateId, notif)
        }

        // This is reached when location is available or the alert was not posted, and it removes
        // any no-location alert.
        mNotificationManager.cancel(notifNoLocId)
    }

    /**
     * Nothing is sent without a stored access token. For example, a fix at 52.1, 4.3 sends the
     * JSON {"lat":52.1,"lon":4.3} with the header value "appnettoken " followed by the token.
     */
    override fun updatePosition(lastLocation: Location) {
        val token = Preference.getAccessToken(this)
        if(token != null) {
            val json = JsonObject()
            json.addProperty("lat", lastLocation.latitude)
            json.addProperty("lon", lastLocation.longitude)
            val tmp = "appnettoken " + token
            Repository.meOnMapApi().meOnMapUpdatePosition(tmp,
                RequestBody.create(MediaType.parse("application/json"),
                    json.toString()))
                .compose(RxHelper().singleTransformer()).subscribe(object:
                    DisposableSingleObserver<Response<ResponseBody>>() {
                    // Successful responses are ignored whatever their HTTP status.
                    override fun onSuccess(t: Response<ResponseBody>) {
                    }
                    override fun onError(e: Throwable) {
                        // Only a failed host lookup posts the no-internet alert, once per entry
                        // into that state. All other errors are dropped.
                        if(e is UnknownHostException && notificationState != LocationUpdatesStateNotification.NOTIFICATION_NO_INTERNET) {
                            notificationState = LocationUpdatesStateNotification.NOTIFICATION_NO_INTERNET
                            mNotificationManager.notify(notifNoInetId, getNotificationNoInternet())
                        }
                    }
                })
        }
    }

}
