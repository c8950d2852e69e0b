package map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style

import extensions.center
import extensions.zoom

import fragments.MapCenterFragment

import io.reactivex.disposables.Disposable

import map.models.MapFragmentBase

import net.talrolor.xmap.R

import zenrolor.models.XPointAddress

/**
 * Фрагмент, показывающий карту для изменения координат и адреса
 * Поведение - как и в обычной карте, только в нижней части экрана
 * показывается окно с адресом и кнопкой "Принять изменения"
 */
class ChangeCoordinatesFragment : MapFragmentBase() {

    private var disposable: Disposable? = null

    private lateinit var imgLocation: AppCompatImageView

    private var receivedLat: Double = 0.0
    private var receivedLon: Double = 0.0
    /**
     * These are overwritten from the arguments in onCreate and kept as the fallback when no map is
     * available on accept.
     */
    private var receivedZoomLevel: Int = ChangeCoordinatesActivity.maxZoomLevel

    override var mapLayoutId: Int = R.id.mapView

    // Листенер для оповещения об изменении координат
    private var locationChangesListener: IOnCoordinatesChanged? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This stays null when the host does not implement the interface, and then accepting does
        // nothing.
        locationChangesListener = (context as? IOnCoordinatesChanged)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These defaults mirror the activity's, so missing arguments open the map at 0,0 with zoom
        // 15.
        arguments?.let {
            receivedLat = it.getDouble(ChangeCoordinatesActivity.keyLat, 0.0)
            receivedLon = it.getDouble(ChangeCoordinatesActivity.keyLon, 0.0)
            receivedZoomLevel = it.getInt(
                ChangeCoordinatesActivity.keyLastZoom,
                ChangeCoordinatesActivity.maxZoomLevel
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_change_cooridnates,
            container,
            false
        )

        imgLocation = view.findViewById(R.id.img_location)
        imgLocation.setOnClickListener {
            showUserLocation()
        }

        // Добавляем фрагмент с  адресом и кнопкой принятия
        // A recreated view takes back the one that the child manager restored.
        val restored = childFragmentManager.findFragmentById(R.id.content_address) as? MapCenterFragment
        val fragment = restored ?: MapCenterFragment.newInstance(true)

        val fragmentManager = childFragmentManager

        fragment.setAddressListener(this)

        // getAddressFragment finds this child by the same content_address id.
        if (restored == null) fragmentManager.beginTransaction()
            .add(R.id.content_address, fragment)
            .commit()

        return view
    }

    override fun onDestroy() {
        disposable?.dispose()

        super.onDestroy()
    }

    /**
     * При окончании движения карты получим её центр и подгрузим ему адрес
     * @param detector - слушатель изменения карты
     */
    override fun onMoveEnd(detector: MoveGestureDetector) {
        // Обновляем информацию об адресе
        updateAddress()
    }

    /**
     * Вносит текст адреса в поле адреса в фрагменте адреса
     * @param text - текст с адресом
     */
    override fun fillAddressLine(text: String) {
        getAddressFragment()?.setText(text)
    }

    /**
     * Вызывается при успешной загрузке стиля карты
     * @param style - стиль карты
     */
    override fun onStyleLoaded(style: Style) {
        // Переходим на полученные координаты
        zoomToLocationDo(
            LatLng(receivedLat, receivedLon),
            receivedZoomLevel.toDouble(),
            animated = false,
            duration = 0
        )

        // Обновляем информацию об адресе
        updateAddress()
    }

    /**
     * Производит переход на локацию счастливого владельца смартфона
     * Заодно обновляет адрес на данных координатах
     */
    override fun showUser() {

        checkProvider()

        // Получаем координаты пользователя
        val lastKnownLocation = mapBoxMap?.locationComponent?.lastKnownLocation

        // With no known fix, the camera does not move and the work is handed to
        // mapBoxLastKnownLocation.
        if (lastKnownLocation == null) {
            mapBoxLastKnownLocation()
        }
        else {
            // Переходм к локации пользователя
            zoomToLocationDo(
                LatLng(
                    lastKnownLocation.latitude,
                    lastKnownLocation.longitude
                ),
                ChangeCoordinatesActivity.maxZoomLevel.toDouble(),
                animated = true,
                duration = 1500
            ){ // Обновляем информацию об адресе
                // The address is refreshed only when the 1500 ms animation completes, so it
                // matches the final centre.
                updateAddress()
            }
        }
    }

    /**
     * Вызывается при нажатии кнопки "Принять изменения"
     */
    override fun onAcceptAddress() {

        // If the map is not ready, accept returns the received coordinates and zoom unchanged.
        val center = mapBoxMap?.center ?: LatLng(
            receivedLat,
            receivedLon
        )

        // The zoom is truncated toward zero, so 14.7 becomes 14.
        locationChangesListener?.onCoordinatesChanged(
            center.latitude,
            center.longitude,
            (mapBoxMap?.zoom)?.toInt() ?: receivedZoomLevel,
            addressParts
        )
    }

    override fun onCloseAddress() {

    }

    // Получает фрагмент с адресом внизу экрана
    private fun getAddressFragment(): MapCenterFragment? {
        // This returns null when detached from a context, or when the child is missing or of
        // another type.
        return context?.let {
            childFragmentManager.findFragmentById(R.id.content_address) as? MapCenterFragment
        }
    }

    /**
     * Интерфейс для слушания событий изменения координат
     */
    interface IOnCoordinatesChanged {

        fun onCoordinatesChanged(newLat: Double, newLon: Double, lastZoom: Int,
                                 addressInfo: XPointAddress?)

    }



}
