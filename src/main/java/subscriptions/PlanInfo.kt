/*
 * Holds one subscription plan's display strings and the items it includes and requires. Equality
 * compares the arrays by content, so two plans built from separate but equal arrays are equal.
 * Each nested item renders as one line: a leading mark, then an optional prefix and the title.
 */
package subscriptions

data class PlanInfo(
    val identifier: PlanIdentifier,
    val title: String,
    val price: String,
    val priceDescription: String,
    val reactivationFee: String,
    val includes: Array<Included>,
    val requires: Array<Required>
) {
    // Arrays are compared by content; reactivationFee does not take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlanInfo

        if (identifier != other.identifier) return false
        if (title != other.title) return false
        if (price != other.price) return false
        if (priceDescription != other.priceDescription) return false
        if (!includes.contentEquals(other.includes)) return false
        if (!requires.contentEquals(other.requires)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + priceDescription.hashCode()
        // Content hashes match the content-based equals, so equal plans always share a hash code.
        result = 31 * result + includes.contentHashCode()
        result = 31 * result + requires.contentHashCode()
        return result
    }

    data class Included(val title: String, val enabled: Boolean, val prefix: String = "") {
        fun fullTitle(): String {
            // A blank or whitespace-only prefix is dropped: title "Ads" with prefix "No" gives "No
            // Ads", then the mark chosen by enabled goes in front.
            val content = if (prefix.isBlank()) title else "$prefix $title"
            return if (enabled) "\u2713 $content" else "\u2715 $content"
        }
    }

    data class Required(val title: String, val prefix: String = "") {
        fun fullTitle(): String =
            if (prefix.isBlank()) "\u2015 $title" else "\u2015 $prefix $title"
    }
}
