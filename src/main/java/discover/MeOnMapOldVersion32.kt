/*
 * Holds a fixed, read-only list of eleven snake_case category keys.
 */
package discover

class MeOnMapOldVersion32 {

    val array = listOf(
        "advocates", "baby_sitting", "beautician_nutritionist_gyms", "cars",
        "cell_mobile", "charted_accountants", "cook_maid_nanny", "event",
        "farm_garden", "skilled_trade", "web_hosting_servers"
    )
}
