package zenrolor.fragments.xpoint_details

// Custom types show their own name; an empty result falls back to "Other".
internal object XPointDetailsBaseEventTypeName : Function2<String?, String?, String> {
    /**
     * For example, ("Custom", "Party") gives "Party", ("Music", x) gives "Music", and (null, x) or
     * ("custom", null) gives "Other".
     */
    override fun invoke(t: String?, o: String?) = (if (t?.contains("custom", true) == true) o ?: "" else t
            .orEmpty())
            .ifEmpty { "Other" }
}
