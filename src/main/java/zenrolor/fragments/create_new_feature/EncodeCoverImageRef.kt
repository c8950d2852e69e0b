/*
 * Delegates to an EncodeCoverImage and exposes it as a plain function that yields the encoded
 * cover string.
 */
package zenrolor.fragments.create_new_feature


internal class EncodeCoverImageRef(private val encodeCoverImage: EncodeCoverImage) :
        Function0<String> {
    override fun invoke(): String {
        return encodeCoverImage()
    }
}
