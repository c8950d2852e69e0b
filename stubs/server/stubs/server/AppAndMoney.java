package stubs.server;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API stand-in's app and logging calls (api.service.example): the devices' log lines, and the reseller's plans
 * and categories (Cart keeps the balance).
 */
final class AppAndMoney {

    /** The log lines the devices sent: deviceid, lvl and str of each. */
    final List<Map<String, String>> deviceLog = new CopyOnWriteArrayList<>();
    /**
     * Filled only in the constructor and not changed afterwards, so each reseller reply can hand
     * out this same list.
     */
    private final List<Map<String, Object>> serviceCategories = new ArrayList<>();

    AppAndMoney() throws IOException {
        // Each row needs at least three fields; a shorter row throws
        // ArrayIndexOutOfBoundsException, and Map.of rejects any null field.
        for (String[] f : LocalServers.table("/service-categories.tsv")) {
            serviceCategories.add(Map.of("id", f[0], "name", f[1], "description", f[2]));
        }
    }

    /** The answer to an app or logging request; null for other paths. */
    LocalServers.Response serve(LocalServers.Request request) {
        switch (request.path) {
            case "/v1/log/device": {
                JsonObject line = request.json();
                Map<String, String> entry = new LinkedHashMap<>();
                for (String key : new String[] {"deviceid", "lvl", "str"}) {
                    // A missing or JSON-null key is stored as null, which LinkedHashMap allows and
                    // Map.of would not.
                    entry.put(key, line.has(key) && !line.get(key).isJsonNull() ? line.get(key).getAsString() : null);
                }
                deviceLog.add(entry);
                return LocalServers.Response.json(200, Map.of("success", true));
            }
            case "/v1/util/reseller/current": {
                List<Object> plans = new ArrayList<>();
                for (int i = 0; i < Api.PLANS.length; i++) {
                    Map<String, Object> plan = new LinkedHashMap<>();
                    plan.put("Id", Api.PLANS[i]);
                    // Capitalises the plan id for display, so starter becomes Starter.
                    plan.put("Name", Character.toUpperCase(Api.PLANS[i].charAt(0)) + Api.PLANS[i].substring(1));
                    plan.put("Amount", Api.AMOUNTS[i]);
                    // Every value in Api.AMOUNTS is above 0, so this gives 50 for each plan.
                    plan.put("ReactivationFee", Api.AMOUNTS[i] > 0 ? 50 : 0);
                    plan.put("IsActive", true);
                    plan.put("IsMonthlyPayment", true);
                    // Each LIMITS row holds the owner limit and then the consultant limit, so
                    // starter gives 0 here and 3 below.
                    plan.put("MaxCreateXpointsAsConsultant", Api.LIMITS[i][1]);
                    plan.put("MaxCreateXpoints", Api.LIMITS[i][0]);
                    plan.put("NumberOfReviewsRequired", 0);
                    plan.put("NumberOfRefereesRequired", 0);
                    plans.add(plan);
                }
                Map<String, Object> reseller = new LinkedHashMap<>();
                reseller.put("plans", plans);
                reseller.put("all_service_categories", serviceCategories);
                reseller.put("business_categories", Map.of("all", true, "list", List.of()));
                return LocalServers.Response.json(200, reseller);
            }
            default:
                // Null means the path is not handled here.
                return null;
        }
    }
}
