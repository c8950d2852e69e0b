/*
 * Declares the Retrofit HTTP endpoints behind the subscription cart: reading the user's plan, cart
 * and saved cards, starting Stripe or PayPal checkout, paying, finishing free orders, and adding
 * or deleting cart items. Every method is a POST that takes the Authorization header value from
 * the caller along with a RequestBody. Methods that declare a default send RequestUtils.jsonBody()
 * when no body is passed. Responses come back as RxJava Single values wrapping CartApiResponse or
 * a Data-carrying variant, except cancelMyPlan, which is a Completable.
 */
package shopping.cart.contract.requests

import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import shopping.cart.data.CartApiResponse
import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.CartDataListApiResponse
import shopping.cart.data.InitiatePaypalCheckoutDataApi
import shopping.cart.data.InitiateStripeCheckoutDataApi
import shopping.cart.data.PaymentMethodDataApi
import shopping.cart.data.ShoppingCartDataApi
import subscriptions.data.MyPlanDataApi
import utils.RequestUtils

/**
 * Retrofit builds the implementation at runtime, and the relative paths below resolve against the
 * base URL of the Retrofit instance that creates it.
 */
interface CartApi {

    @POST("v1/subscription/plans/getuserplan")
    fun getMyPlan(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartDataApiResponse<MyPlanDataApi>>

    @POST("v1/subscription/shoppingcart/getcart")
    fun shoppingCart(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartDataApiResponse<ShoppingCartDataApi>>

    /**
     * Unlike the other reads, this one wraps a list of PaymentMethodDataApi, so it uses
     * CartDataListApiResponse rather than CartDataApiResponse.
     */
    @POST("v1/subscription/creditcardpayment/getcards")
    fun getCreditCards(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartDataListApiResponse<PaymentMethodDataApi>>

    @POST("v1/subscription/stripepayment/initiatestripecheckout")
    fun initiateStripeCheckout(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartDataApiResponse<InitiateStripeCheckoutDataApi>>

    /**
     * This path sits under v1/cart rather than v1/subscription, and it has no default body, so
     * callers must build the request payload themselves.
     */
    @POST("v1/cart/activatefreeplan")
    fun activateFreePlan(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartApiResponse>

    @POST("v1/subscription/paypalpayment/initiatepaypalcheckout")
    fun initiatePaypalCheckout(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartDataApiResponse<InitiatePaypalCheckoutDataApi>>

    @POST("v1/subscription/creditcardpayment/pay")
    fun payViaCreditCard(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartApiResponse>

    @POST("v1/subscription/creditcardpayment/paywithnewcard")
    fun payViaNewCreditCard(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartApiResponse>

    /**
     * As a Completable, it only signals completion or an error, and any response body is ignored.
     */
    @POST("v1/subscription/plans/canceluserplan")
    fun cancelMyPlan(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Completable

    @POST("v1/subscription/shoppingcart/finishfreeorder")
    fun finishFreeOrder(@Header("Authorization") authorization: String, @Body requestBody: RequestBody = RequestUtils.jsonBody()): Single<CartApiResponse>

    /**
     * These three cart edits share shoppingCart's return type, carrying a ShoppingCartDataApi in
     * Data, and each one requires an explicit body.
     */
    @POST("v1/subscription/shoppingcart/addsubscriptionitem")
    fun addSubscriptionItem(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartDataApiResponse<ShoppingCartDataApi>>

    @POST("v1/subscription/shoppingcart/adduploadfundsitem")
    fun addUploadFundsItem(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartDataApiResponse<ShoppingCartDataApi>>

    @POST("v1/subscription/shoppingcart/deleteitem")
    fun deleteShoppingCartItem(@Header("Authorization") authorization: String, @Body requestBody: RequestBody): Single<CartDataApiResponse<ShoppingCartDataApi>>
}
