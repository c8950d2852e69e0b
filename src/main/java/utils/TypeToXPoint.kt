/*
 * Maps a point type string from the data to the string resource id of its display category. get
 * tests the string against five fixed arrays in a set order, and the first array that contains it
 * decides the result. A null, empty or unknown type gives the same no-type resource. The arrays
 * are instance properties filled when the object is built, so an instance is ready as soon as it
 * exists and nothing else needs to be called first.
 */
package utils

import net.talrolor.xmap.R

class TypeToXPoint {


    /**
     * Returns a resource id, not text. For example, "bench" is in pointOfInterest and gives the
     * point-of-interest resource. "BENCH" gives the no-type resource, because contains needs an
     * exact, case-sensitive equal match.
     */
    fun get(type: String?): Int {

        return when {

            // This branch runs first, so later branches only see a non-empty, non-null type and
            // can pass it straight to contains.
            type.isNullOrEmpty() -> R.string.x_point_type_no_type

            // The branches are checked top to bottom. A string added to two arrays would take the
            // resource of the earlier branch.
            virtualStore.contains(type) -> {
                R.string.x_point_type_virtual_store
            }

            pointOfInterest.contains(type) -> {
                R.string.x_point_type_point_of_interest
            }

            business.contains(type) -> {
                R.string.x_point_type_business
            }

            helpRequest.contains(type) -> {
                R.string.x_point_type_help_request
            }

            incident.contains(type) -> {
                R.string.x_point_type_incident
            }

            else -> {
                // Any non-empty string that is in none of the arrays ends here, for example
                // "spaceport", and shares its resource with the null and empty case.
                R.string.x_point_type_no_type
            }
        }

    }


    companion object {
        /**
         * Holds the same value as the only entry of virtualStore. A caller comparing against this
         * constant therefore gets the virtual-store result from get. Changing one of the two
         * without the other breaks that match.
         */
        const val virtualStoreType = "app"
    }

    /**
     * These arrays are declared below get, but they are filled when the instance is built, before
     * get can be called.
     */
    private val virtualStore = arrayOf(
        "app"
    )


    /**
     * This array is checked second, after virtualStore. contains scans it one entry at a time.
     */
    private val pointOfInterest = arrayOf(
        "airfield",
        "amusement_park",
        "bench",
        "campsite",
        "cemetery",
        "circle",
        "circle_stroked",
        "clock",
        "common",
        "dog_park",
        "drinking_water",
        "entrance",
        "eventlocation",
        "ferry",
        "ferry_terminal",
        "firepit",
        "fountain",
        "geofeature",
        "harbor",
        "heliport",
        "marker",
        "monument",
        "mountain",
        "nameplate",
        "nature_reserve",
        "park",
        "parking_entrance",
        "parking_space",
        "picnic_site",
        "picnic_table",
        "playground",
        "prison",
        "rail",
        "rail_light",
        "rail_metro",
        "rocket",
        "slipway",
        "star",
        "town_hall",
        "triangle",
        "triangle_stroked",
        "volcano",
        "water_point",
        "custom_poi"
    )

    /**
     * This is the longest list. It is scanned only for types that are not in virtualStore or
     * pointOfInterest.
     */
    private val business = arrayOf(
        "adult_gaming_centre",
        "agrarian",
        "airport",
        "alcohol_shop",
        "amusement_arcade",
        "animal_boarding",
        "animal_shelter",
        "appliance",
        "aquarium",
        "art_gallery",
        "attraction",
        "automotive",
        "baby_goods",
        "bakery",
        "bank",
        "bar",
        "bathroom_furnishing",
        "beach_resort",
        "beauty",
        "beer",
        "bicycle",
        "bicycle_parking",
        "bicycle_rental",
        "bicycle_repair_station",
        "bicycle_share",
        "bird_hide",
        "boat_rental",
        "bookmaker",
        "bowling_alley",
        "brothel",
        "bus",
        "butcher",
        "cafe",
        "car",
        "car_rental",
        "car_sharing",
        "casino",
        "castle",
        "cheese",
        "childcare",
        "cinema",
        "clothing_store",
        "club",
        "college",
        "coworking_space",
        "craft",
        "curtain",
        "dairy",
        "dance",
        "dentist",
        "department_store",
        "dive_centre",
        "doctor",
        "dojo",
        "driving_school",
        "e-cigarette",
        "electrical",
        "embassy",
        "escape_game",
        "estate_agent",
        "events_venue",
        "farm",
        "fashion",
        "fast_food",
        "finance",
        "fire_station",
        "fishing",
        "fishmonger",
        "fitness_centre",
        "fitness_station",
        "food",
        "frame",
        "fuel",
        "funeral_directors",
        "gambling",
        "games",
        "garden",
        "gas",
        "glaziery",
        "golf",
        "grocery",
        "gym",
        "hackerspace",
        "health_food",
        "herbalist",
        "hobby",
        "horse_riding",
        "hospital",
        "household",
        "houseware",
        "hunting",
        "hunting_stand",
        "ice_cream",
        "ice_rink",
        "information",
        "insurance",
        "internet_cafe",
        "kitchen",
        "labor_move",
        "language_school",
        "laundry",
        "law_office",
        "leather",
        "lessons_tutoring",
        "library",
        "lighting",
        "locksmith",
        "lodging",
        "lottery",
        "love_hotel",
        "medical",
        "medical_supply",
        "monastery",
        "money_lender",
        "money_transfer",
        "motorcycle_parking",
        "motorcycle_repair",
        "museum",
        "music",
        "nutrition_supplements",
        "office",
        "organic",
        "paint",
        "parking",
        "party",
        "pastry",
        "pawnbroker",
        "payment_centre",
        "payment_terminal",
        "pet_grooming",
        "pharmacy",
        "photo_studio",
        "pitch",
        "place_of_worship",
        "police",
        "post",
        "prep_school",
        "printing",
        "private_toilet",
        "public_bath",
        "public_bookcase",
        "radiotechnics",
        "ranger_station",
        "recycling",
        "register_office",
        "religion",
        "religious_christian",
        "religious_jewish",
        "religious_muslim",
        "resort",
        "restaurant",
        "retail_store",
        "sauna",
        "school",
        "scuba_diving",
        "seafood",
        "sewing",
        "shelter",
        "shoe_repair",
        "shop",
        "shower",
        "social_centre",
        "social_facility",
        "software",
        "spa",
        "sports_centre",
        "stables",
        "stadium",
        "storage_rental",
        "stripclub",
        "studio",
        "suitcase",
        "swimming",
        "swimming_pool",
        "tanning_salon",
        "tea",
        "telephone",
        "theatre",
        "theme_park",
        "tiles",
        "toilet",
        "toilets",
        "track",
        "trade",
        "training",
        "tyres",
        "vacant",
        "vacuum_cleaner",
        "vehicle_inspection",
        "vending_machine",
        "veterinary",
        "waste_basket",
        "waste_disposal",
        "water",
        "water_park",
        "wilderness_hut",
        "window_blind",
        "wine",
        "yes",
        "zoo",
        "custom"
    )

    /**
     * Holds only one entry, so only the exact string helprequest maps to the help-request
     * resource.
     */
    private val helpRequest = arrayOf(
        "helprequest"
    )

    /**
     * Checked last, so incident reaches it only after every other array has been scanned.
     */
    private val incident = arrayOf(
        "incident"
    )


}
