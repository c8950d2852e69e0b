/*
 * Wraps each cart, payment and plan call of the cart API so that it runs on the IO scheduler and
 * carries the current access token. Every function returns null instead of a stream when
 * RequestUtils.authAccessToken() gives null, so callers must handle a missing request;
 * AddFundsDialog treats that case as an error. Request bodies are built with jsonBody from
 * key-value pairs, using the JSON field names the API expects.
 */
package shopping.cart.repository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import shopping.cart.contract.requests.CartApi
import shopping.cart.data.CartApiResponse
import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.CartDataListApiResponse
import shopping.cart.data.CreditCardData
import shopping.cart.data.InitiatePaypalCheckoutDataApi
import shopping.cart.data.InitiateStripeCheckoutDataApi
import shopping.cart.data.PaymentMethodDataApi
import shopping.cart.data.ShoppingCartDataApi
import shopping.cart.enums.ModifyMode

import subscriptions.PlanIdentifier
import subscriptions.data.MyPlanDataApi

import utils.Repository
import utils.RequestUtils
import utils.RequestUtils.jsonBody

class ShoppingCartRepository {

    companion object {

        /**
         * A single shared CartApi instance, read once when the companion is initialized.
         */
        val api: CartApi = Repository.ShoppingCart.getInstance()

        fun getCards() =
                RequestUtils.authAccessToken()?.let {
                    // subscribeOn only sets where the request runs; callers still subscribe and
                    // choose the observe thread, as AddFundsDialog does through RxHelper.
                    api.getCreditCards(it).subscribeOn(Schedulers.io())
                }

        fun getShoppingCart() =
                RequestUtils.authAccessToken()?.let {
                    api.shoppingCart(it).subscribeOn(Schedulers.io())
                }

        fun finishFreeOrder() =
                RequestUtils.authAccessToken()?.let {
                    api.finishFreeOrder(it).subscribeOn(Schedulers.io())
                }

        fun addUploadFundsItem(amount: Double) =
                RequestUtils.authAccessToken()?.let {
                    // The amount is sent as a Double under Amount, e.g. 25.0 for an input of 25;
                    // the dialog only sends values of 10 or more.
                    api.addUploadFundsItem(it, jsonBody("Amount" to amount))
                            .subscribeOn(Schedulers.io())
                }

        fun addSubscriptionItem(identifier: PlanIdentifier, modifyMode: ModifyMode) =
                RequestUtils.authAccessToken()?.let {
                    // ModifyMode is sent as its integer code, so UPGRADE becomes 3, not its name.
                    api.addSubscriptionItem(it, jsonBody("PlanId" to identifier.value, "ModifyMode" to modifyMode.mode)).subscribeOn(Schedulers.io())
                }

        fun payViaCreditCard(id: String?, cvv: String?) =
                RequestUtils.authAccessToken()?.let {
                    // Both id and cvv may be null and are passed to jsonBody as they are.
                    api.payViaCreditCard(it, jsonBody("CreditCardId" to id, "CVV" to cvv)).subscribeOn(Schedulers.io())
                }

        fun payViaNewCreditCard(creditCard: CreditCardData) =
                RequestUtils.authAccessToken()?.let {
                    api.payViaNewCreditCard(it, jsonBody("CreditCard" to creditCard)).subscribeOn(Schedulers.io())
                }

        fun deleteShoppingCartItem(id: String) =
                RequestUtils.authAccessToken()?.let {
                    api.deleteShoppingCartItem(it, jsonBody("id", id)).subscribeOn(Schedulers.io())
                }

        fun initiateStripeCheckout() =
                RequestUtils.authAccessToken()?.let {
                    api.initiateStripeCheckout(it).subscribeOn(Schedulers.io())
                }

        fun initiatePaypalCheckout() =
                RequestUtils.authAccessToken()?.let {
                    api.initiatePaypalCheckout(it).subscribeOn(Schedulers.io())
                }

        fun getMyPlan() =
                RequestUtils.authAccessToken()?.let {
                    api.getMyPlan(it).subscribeOn(Schedulers.io())
                }

        fun activateFreePlan(identifier: PlanIdentifier) =
                RequestUtils.authAccessToken()?.let {
                    // The key here is lowercase planid, while addSubscriptionItem uses PlanId.
                    api.activateFreePlan(it, jsonBody("planid" to identifier.value)).subscribeOn(Schedulers.io())
                }

        fun cancelMyPlan() =
                RequestUtils.authAccessToken()?.let {
                    api.cancelMyPlan(it).subscribeOn(Schedulers.io())
                }

    }

}
