package stubs.server;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the wallet side of the main REST server (api.service.example), which Api hands these paths: each
 * user's shopping cart (funds to add, a plan to take), saved cards, the balance, the card, Stripe and PayPal
 * checkouts (the last two on a checkout page of its own) and the older add-funds card form. Billing is not rebuilt:
 * every payment is refused, and the balance and plan stay as they were, unless a test's own call
 * (LocalServers.acceptPayments) lets payments through; a payment let through adds the cart's funds to the balance
 * and gives the cart's plan. No plan is free, so activatefreeplan gives none.
 */
final class Cart {

    /** The fee that reactivating a lapsed plan adds, per plan (as in Api.PLANS). */
    private static final double[] REACTIVATION_FEES = {50, 50, 50, 0};
    /** The lists of getuserplan that offer a plan under each ModifyMode (activate, reactivate, downgrade, upgrade);
     *  prolonging (4) takes the user's own plan. */
    private static final String[] OFFERS = {"PlansToActivate", "PlansToReactivate", "PlansToDowngrade", "PlansToUpgrade"};
    private static final String DECLINED = "The payment was declined.";

    /** One line of a cart, in the keys the app reads. */
    private static final class Item {
        final String id = UUID.randomUUID().toString();
        String name, description;
        double onetimetotalprice, monthlyprice, onetimeprice, onetimefeeprice;
        /** The plan that paying for the item gives; null for funds. */
        transient String plan;
    }

    private static final class Address {
        String id, userid, firstname, lastname, street, city, region, postalcode, country, phone, email, addedon, updatedon;
    }

    private static final class Card {
        String id, userid, addressid, type, last4, expmo, expyr, ccnumhash, addedon, updatedon;
        Address address;
        /** Checked against the CVV of each payment, never shown. */
        transient String cvv;
    }

    /** A saved card as the app lists it: direction 0 (money paid in), method 1 (card). */
    private static final class PaymentMethod {
        String id, userid, addedon, updatedon;
        int direction, method = 1;
        boolean isDefault;
        Card cc;
    }

    /** Set only by a test's own call: whether payments go through. */
    volatile boolean acceptPayments;
    private final Map<String, List<Item>> carts = new HashMap<>();
    private final Map<String, List<PaymentMethod>> cards = new HashMap<>();
    /** The checkout pages handed out and not yet paid: session id to user. */
    private final Map<String, Accounts.User> checkouts = new HashMap<>();

    /** Whether the path is one of the wallet's. */
    static boolean serves(String path) {
        return path.matches("/v1/subscription/(shoppingcart|creditcardpayment|stripepayment|paypalpayment)/.*")
                || path.matches("/v1/(cart|accountbalance|uploadfunds)/.*") || path.startsWith("/checkout/");
    }

    synchronized LocalServers.Response serve(LocalServers.Request request, Accounts.User user) {
        if (request.path.startsWith("/checkout/")) return checkout(request);
        if (user == null) {
            return request.path.startsWith("/v1/subscription/") || request.path.startsWith("/v1/cart/")
                    ? Api.envelope(false, "not signed in", null) : LocalServers.Response.json(401, Map.of("error", "not signed in"));
        }
        List<Item> cart = carts.computeIfAbsent(user.id, id -> new ArrayList<>());
        switch (request.path) {
            case "/v1/subscription/shoppingcart/getcart":
                return Api.envelope(true, null, cartData(cart));
            case "/v1/subscription/shoppingcart/deleteitem": {
                String id = request.json().get("id").getAsString();
                boolean removed = cart.removeIf(item -> item.id.equals(id));
                return Api.envelope(removed, removed ? null : "no such item", cartData(cart));
            }
            case "/v1/subscription/shoppingcart/adduploadfundsitem": {
                double amount = request.json().get("Amount").getAsDouble();
                if (amount <= 0) return Api.envelope(false, "the amount must be above 0", cartData(cart));
                Item item = new Item();
                item.name = "Add funds";
                item.description = "Funds added to your balance";
                item.onetimeprice = amount;
                item.onetimetotalprice = amount;
                cart.add(item);
                return Api.envelope(true, null, cartData(cart));
            }
            case "/v1/subscription/shoppingcart/addsubscriptionitem":
                return addPlan(request.json(), user, cart);
            case "/v1/subscription/shoppingcart/finishfreeorder":
                if (cart.isEmpty() || total(cart) > 0) return Api.envelope(false, "the order is not free", null);
                fulfil(user, cart);
                return Api.envelope(true, null, null);
            case "/v1/cart/activatefreeplan": {
                int index = Arrays.asList(Api.PLANS).indexOf(request.json().get("planid").getAsString());
                if (index < 0 || Api.AMOUNTS[index] > 0 || user.plan != null) {
                    return Api.envelope(false, "this plan is not free", null);
                }
                givePlan(user, Api.PLANS[index]);
                return Api.envelope(true, null, null);
            }
            case "/v1/subscription/creditcardpayment/getcards":
                return Api.envelope(true, null, cards.getOrDefault(user.id, List.of()));
            case "/v1/subscription/creditcardpayment/pay": {
                JsonObject pay = request.json();
                String id = pay.get("CreditCardId").getAsString();
                PaymentMethod saved = cards.getOrDefault(user.id, List.of()).stream()
                        .filter(m -> m.cc.id.equals(id)).findFirst().orElse(null);
                if (saved == null) return Api.envelope(false, "no such card", null);
                if (!saved.cc.cvv.equals(pay.get("CVV").getAsString())) return Api.envelope(false, "wrong CVV", null);
                return paid(charge(user, cart));
            }
            case "/v1/subscription/creditcardpayment/paywithnewcard":
                save(user, request.json().getAsJsonObject("CreditCard"));
                return paid(charge(user, cart));
            case "/v1/subscription/stripepayment/initiatestripecheckout":
            case "/v1/subscription/paypalpayment/initiatepaypalcheckout": {
                if (cart.isEmpty()) return Api.envelope(false, "the cart is empty", null);
                boolean stripe = request.path.contains("stripe");
                String session = UUID.randomUUID().toString();
                checkouts.put(session, user);
                String url = "https://api.service.example/checkout/" + (stripe ? "stripe/" : "paypal/") + session;
                return Api.envelope(true, null, Map.of(stripe ? "StripeCheckoutUrl" : "PaypalCheckoutUrl", url));
            }
            case "/v1/accountbalance/get":
                return LocalServers.Response.json(200, Map.of("accountid", user.id, "balance", user.balance,
                        "adjustment", 0, "updatedon", user.balanceUpdated == null ? now() : user.balanceUpdated));
            case "/v1/uploadfunds/fromnewcard":
                return uploadFunds(request.json(), user);
            default:
                return LocalServers.Response.json(404, Map.of("error", "no such path: " + request.path));
        }
    }

    private static Map<String, Object> cartData(List<Item> cart) {
        return Map.of("Amount", total(cart), "Items", cart);
    }

    private static double total(List<Item> cart) {
        return Math.round(cart.stream().mapToDouble(item -> item.onetimetotalprice).sum() * 100) / 100.0;
    }

    /** Puts a plan in the cart, in place of any plan there, if getuserplan offers it to the user in that mode. */
    private static LocalServers.Response addPlan(JsonObject body, Accounts.User user, List<Item> cart) {
        String plan = body.get("PlanId").getAsString();
        int mode = body.get("ModifyMode").getAsInt();
        int index = Arrays.asList(Api.PLANS).indexOf(plan);
        boolean offered = mode == 4 ? plan.equals(user.plan) && user.planStatus == 10
                : mode >= 0 && mode < OFFERS.length
                && ((List<?>) Api.plan(user).getOrDefault(OFFERS[mode], List.of())).contains(plan);
        if (index < 0 || !offered) return Api.envelope(false, "this plan change is not offered", cartData(cart));
        cart.removeIf(item -> item.plan != null);
        Item item = new Item();
        item.plan = plan;
        item.name = plan.substring(0, 1).toUpperCase() + plan.substring(1) + " plan";
        item.description = new String[] {"Activate", "Reactivate", "Downgrade", "Upgrade", "Prolong"}[mode] + ", monthly";
        item.monthlyprice = Api.AMOUNTS[index];
        item.onetimefeeprice = mode == 1 ? REACTIVATION_FEES[index] : 0;
        item.onetimetotalprice = Math.round((item.monthlyprice + item.onetimefeeprice) * 100) / 100.0;
        cart.add(item);
        return Api.envelope(true, null, cartData(cart));
    }

    /** Charges the cart: null when paid (the cart then fulfilled), else why not. */
    private String charge(Accounts.User user, List<Item> cart) {
        if (cart.isEmpty()) return "the cart is empty";
        if (!acceptPayments) return DECLINED;
        fulfil(user, cart);
        return null;
    }

    private static LocalServers.Response paid(String refusal) {
        return Api.envelope(refusal == null, refusal, null);
    }

    /** Adds the cart's funds to the balance and gives its plan, and empties it. */
    private static void fulfil(Accounts.User user, List<Item> cart) {
        for (Item item : cart) {
            if (item.plan != null) givePlan(user, item.plan);
            else addFunds(user, item.onetimeprice);
        }
        cart.clear();
    }

    private static void givePlan(Accounts.User user, String plan) {
        user.plan = plan;
        user.planStatus = 10;
        user.planCreated = now();
        user.planCancelled = null;
    }

    private static void addFunds(Accounts.User user, double amount) {
        user.balance += amount;
        user.balanceUpdated = now();
    }

    /** Saves a card given on the new-card form (CreditCardData) to the user's cards, unless it is saved already. */
    private void save(Accounts.User user, JsonObject form) {
        String number = form.get("cardnumber").getAsString().replaceAll("\\D", "");
        List<PaymentMethod> saved = cards.computeIfAbsent(user.id, id -> new ArrayList<>());
        String hash = sha256(number);
        if (saved.stream().anyMatch(m -> m.cc.ccnumhash.equals(hash))) return;
        String now = now();
        Address address = new Address();
        address.id = UUID.randomUUID().toString();
        address.userid = user.id;
        address.firstname = form.get("firstname").getAsString();
        address.lastname = form.get("lastname").getAsString();
        address.street = form.get("address").getAsString();
        address.city = form.get("city").getAsString();
        address.region = form.get("state").getAsString();
        address.postalcode = form.get("zip").getAsString();
        address.country = form.get("countrycode").getAsString();
        address.phone = form.get("phone").getAsString();
        address.email = form.get("email").getAsString();
        Card card = new Card();
        card.id = UUID.randomUUID().toString();
        card.userid = user.id;
        card.addressid = address.id;
        card.type = brand(number);
        card.last4 = number.substring(Math.max(0, number.length() - 4));
        card.expmo = form.get("cardexpmonth").getAsString();
        card.expyr = form.get("cardexpyear").getAsString();
        card.ccnumhash = hash;
        card.cvv = form.get("cvv").getAsString();
        card.address = address;
        PaymentMethod method = new PaymentMethod();
        method.id = UUID.randomUUID().toString();
        method.userid = user.id;
        method.isDefault = saved.isEmpty();
        method.cc = card;
        address.addedon = address.updatedon = card.addedon = card.updatedon = method.addedon = method.updatedon = now;
        saved.add(method);
    }

    /** The card brand's code (as the card widget names brands) by the number's first digits. */
    private static String brand(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "mastercard";
        if (number.matches("3[47].*")) return "amex";
        if (number.matches("(6011|65).*")) return "discover";
        return "unknown";
    }

    /** The older add-funds form: a refused payment is answered 402 with the declined transaction. */
    private LocalServers.Response uploadFunds(JsonObject form, Accounts.User user) {
        double amount = form.get("amt").getAsDouble();
        boolean approved = acceptPayments && amount > 0;
        if (approved) addFunds(user, amount);
        Map<String, Object> transaction = new HashMap<>();
        transaction.put("success", approved);
        transaction.put("transactionid", approved ? UUID.randomUUID().toString() : "");
        transaction.put("authcode", approved ? UUID.randomUUID().toString().substring(0, 6).toUpperCase() : "");
        transaction.put("respcode", approved ? "00" : "05");
        transaction.put("msgcode", approved ? "approved" : "declined");
        transaction.put("msgdescription", approved ? "Approved" : DECLINED);
        return LocalServers.Response.json(approved ? 200 : 402, transaction);
    }

    /** A checkout page (GET /checkout/{stripe|paypal}/{session}) and its Pay button's call (POST .../pay), which
     *  answers the result that the page hands the app: {status: "success" or "fail", message}. */
    private LocalServers.Response checkout(LocalServers.Request request) {
        String[] parts = request.path.split("/");
        Accounts.User user = parts.length >= 4 ? checkouts.get(parts[3]) : null;
        if (user == null) return LocalServers.Response.json(404, Map.of("error", "no such checkout"));
        List<Item> cart = carts.computeIfAbsent(user.id, id -> new ArrayList<>());
        if (parts.length == 5 && parts[4].equals("pay") && request.method.equals("POST")) {
            String refusal = charge(user, cart);
            if (refusal == null) checkouts.remove(parts[3]);
            return LocalServers.Response.json(200, Map.of("status", refusal == null ? "success" : "fail",
                    "message", refusal == null ? "Paid" : refusal));
        }
        String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Checkout</title></head><body><h1>" + (parts[2].equals("paypal") ? "PayPal" : "Stripe")
                + " checkout</h1><p>Amount due: $" + total(cart) + "</p><button id=\"pay\" onclick=\"pay()\">Pay</button>"
                + "<script>function pay() { fetch(location.pathname + '/pay', {method: 'POST'})"
                + ".then(function (r) { return r.json(); }).then(function (result) { window.sendToNativeResult(result); }); }"
                + "</script></body></html>";
        return new LocalServers.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A date as the app's date reader takes it (UTC, no zone). */
    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
