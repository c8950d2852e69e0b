/*
 * Wraps the booking and service endpoints of the meOnMap API as Rx calls. Every method reads the
 * stored access token and returns null without making a request when it is missing. Otherwise it
 * sends an "appnettoken <token>" header with a JSON body built by RequestUtils. The returned
 * Completable or Single only has subscribeOn set to the io scheduler, so callers must null-check
 * it, subscribe, and choose their own observe thread.
 */
package eltavex.repository

import booking.data.BookingDataApi
import booking.data.TimeSlot
import entities.data.common.PagedDataApi
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import eltavex.data.ServiceDataApi
import utils.Preference
import utils.Repository
import utils.RequestUtils

class ServiceRepository {

    /**
     * All members sit in the companion, so they are called on the class without an instance and
     * keep no state between calls.
     */
    companion object {

        /**
         * The availability string is sent as given under booking_availability, with no value check
         * here.
         */
        fun setBookingAvailability(availability : String) : Completable? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().setBookingAvailability(
                    "appnettoken $token",
                    RequestUtils.jsonBody("booking_availability", availability)
                ).subscribeOn(Schedulers.io())
            // Null here means no stored token, not a failed request; request errors arrive only
            // through the returned Completable.
            return null
        }

        /**
         * The defaults of page 1 and size 1000 make a plain call fetch up to 1000 bookings in one
         * page, and the three listing methods below build the same paging body.
         */
        fun getUpcomingBookingsAsProvider(pageNumber : Int = 1, pageSize : Int = 1000) : Single<PagedDataApi<BookingDataApi>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().upcomingBookingsAsProvider(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "pageNumber" to pageNumber,
                        "pageSize" to pageSize
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * This is the same token check and paging body as the upcoming variant, sent to the
         * provider's past-bookings endpoint.
         */
        fun getPastBookingsAsProvider(pageNumber : Int = 1, pageSize : Int = 1000) : Single<PagedDataApi<BookingDataApi>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().pastBookingsAsProvider(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "pageNumber" to pageNumber,
                        "pageSize" to pageSize
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * These are the client-side counterparts of the provider listings; for example,
         * getUpcomingBookingsAsClient(2, 20) sends pageNumber 2 and pageSize 20.
         */
        fun getUpcomingBookingsAsClient(pageNumber : Int = 1, pageSize : Int = 1000) : Single<PagedDataApi<BookingDataApi>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().upcomingBookingsAsClient(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "pageNumber" to pageNumber,
                        "pageSize" to pageSize
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        fun getPastBookingsAsClient(pageNumber : Int = 1, pageSize : Int = 1000) : Single<PagedDataApi<BookingDataApi>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().pastBookingsAsClient(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "pageNumber" to pageNumber,
                        "pageSize" to pageSize
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * Both arguments go in unchanged as serviceid and day; no parsing or format check of the
         * day is done here.
         */
        fun getAvailableTimeSlots(serviceId : String, day : String) : Single<List<TimeSlot>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().availableTimeSlots(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "serviceid" to serviceId,
                        "day" to day
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        fun getServiceById(id : String) : Single<ServiceDataApi>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().serviceById(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "id" to id
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * The argument is a user id, sent under the key userid, and the result is a list of
         * services rather than a single one.
         */
        fun getServiceByUser(id : String) : Single<List<ServiceDataApi>>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().servicesByUser(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "userid" to id
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * The body is built as a mutable map so optional fields can be left out, and
         * durationminutes and price go in as numbers rather than strings.
         */
        fun insertService(name : String, description : String?, durationMinutes : Int, price : Double) : Single<ServiceDataApi>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().insertService(
                    "appnettoken $token",
                    RequestUtils.jsonBody(mutableMapOf<String, Any>().apply {
                        this["name"] = name
                        this["durationminutes"] = durationMinutes
                        this["price"] = price
                        // A null description is omitted from the JSON rather than sent as null.
                        if (description != null)
                            this["description"] = description
                    })
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * Sends the id with every field. As in insertService, a null description leaves the
         * request without a description key at all.
         */
        fun updateService(id : String, name : String, description : String?, durationMinutes : Int, price : Double) : Single<ServiceDataApi>? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().updateService(
                    "appnettoken $token",
                    RequestUtils.jsonBody(mutableMapOf<String, Any>().apply {
                        this["id"] = id
                        this["name"] = name
                        this["durationminutes"] = durationMinutes
                        this["price"] = price
                        if (description != null)
                            this["description"] = description
                    })
                ).subscribeOn(Schedulers.io())
            return null
        }

        /**
         * Completes with no payload on success, and like every method here it returns null instead
         * of an error when no token is stored.
         */
        fun deleteService(id : String) : Completable? {
            val token = Preference.getAccessToken()
            if (token != null)
                return Repository.meOnMapApi().deleteService(
                    "appnettoken $token",
                    RequestUtils.jsonBody(
                        "id" to id
                    )
                ).subscribeOn(Schedulers.io())
            return null
        }
    }
}
