package eltavex.fragments.profile

object GetEventListSelector : (String?, String?) -> String {
    override fun invoke(type: String?, eventListName: String?): String {
        val type: String = type ?: ""
        val eventListName: String = eventListName ?: ""

        // A null or empty list name falls back to the type, so ("custom", null) gives "custom".
        if (eventListName.isEmpty()) return type

        // Only a "custom" type is shown by its event list name
        return when(type) {
            "custom" -> eventListName
            else -> type
        }
    }
}
