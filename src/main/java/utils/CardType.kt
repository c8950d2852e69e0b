package utils

/**
 * Payment card brands, told apart by the leading digits of the number. The name is what the funds
 * request sends as "cctype".
 */
enum class CardType(private val pattern: Regex?) {
    VISA("^4[0-9]{12}(?:[0-9]{3}){0,2}$".toRegex()),
    MASTERCARD("^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$".toRegex()),
    AMEX("^3[47][0-9]{13}$".toRegex()),
    DINERS_CLUB("^3(?:0[0-5]|[68][0-9])[0-9]{11}$".toRegex()),
    DISCOVER("^6(?:011|5[0-9]{2})[0-9]{12}$".toRegex()),
    JCB("^(?:2131|1800|35[0-9]{3})[0-9]{11}$".toRegex()),
    UNKNOWN(null);

    companion object {
        /**
         * Spaces and dashes in the number are ignored; UNKNOWN when no brand fits.
         */
        fun detect(cardNumber: String): CardType {
            val digits = cardNumber.replace(" ", "").replace("-", "")
            return values().firstOrNull { it.pattern?.matches(digits) == true } ?: UNKNOWN
        }
    }
}
