/*
 * Hosts a map screen for picking coordinates. The starting position and zoom arrive as intent
 * extras and are passed to the fragment. The fragment reports back through onCoordinatesChanged,
 * whose values go back to the caller as the activity's result.
 */
package map

import activities.ActivityBase

import android.content.Intent
import android.os.Bundle

import zenrolor.models.XPointAddress

/**
 * Activity для показа карты и выбора координат
 */
class ChangeCoordinatesActivity : ActivityBase(), ChangeCoordinatesFragment.IOnCoordinatesChanged {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Подготавлимваем аргументы для фрагмента, который
        // будет говорить с нами
        val bundle = Bundle()

        // A missing extra or intent gives 0.0 here, and gives maxZoomLevel 15 for the zoom below.
        bundle.putDouble(keyLat, intent?.getDoubleExtra(keyLat, 0.0) ?: 0.0)
        bundle.putDouble(keyLon, intent?.getDoubleExtra(keyLon, 0.0) ?: 0.0)
        bundle.putInt(keyLastZoom, intent?.getIntExtra(keyLastZoom, maxZoomLevel) ?: maxZoomLevel)

        // После пересоздания активити фрагмент восстанавливается системой
        if (savedInstanceState != null) return

        // Создаём фрагмент для смены координат и показываем его
        val changeCoordinatesFragment = ChangeCoordinatesFragment()
        changeCoordinatesFragment.arguments = bundle

        // Placing the fragment in android.R.id.content means the activity needs no layout of its
        // own.
        supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, changeCoordinatesFragment)
            .commit()
    }

    override fun onCoordinatesChanged(
        newLat: Double,
        newLon: Double,
        lastZoom: Int,
        addressInfo: XPointAddress?
    ) {
        // Предаём обратно параметры и завершаем активити
        val intent = Intent()

        intent.putExtra(keyLat, newLat)
        intent.putExtra(keyLon, newLon)
        intent.putExtra(keyLastZoom, lastZoom)

        // The address extra is left out when it is null, so callers must handle its absence.
        if (addressInfo != null) {
            intent.putExtra(keyAddressParts, addressInfo)
        }

        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, intent)
        finish()
    }


    companion object {

        const val keyLat = "key_lat"

        const val keyLon = "key_lon"

        const val keyLastZoom = "key_last_zoom"

        const val keyAddressParts = "key_address_parts"

        const val maxZoomLevel = 15
    }
}
