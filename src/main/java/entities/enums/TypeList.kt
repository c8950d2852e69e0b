package entities.enums

enum class TypeList(val str: String) {
    NORMAL("normal"),
    WITH_IMAGE("with_image"),
    WITH_IMAGE_SMALL("with_image_small");

    companion object {
        // Falls back to NORMAL for null or unknown names
        fun parseSafe(value: String?): TypeList {
            return try {
                // valueOf matches constant names like WITH_IMAGE, not str, and throws when nothing
                // matches.
                valueOf(value ?: return NORMAL)
            } catch (e: Exception) {
                NORMAL
            }
        }
    }
}
