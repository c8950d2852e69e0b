/*
 * Forwards each call to the wrapped EncodeCoverImage and returns its base64 string unchanged.
 */
package eltavex.fragments.create


/*
Function reference to EncodeCoverImage.
 */
internal class EncodeCoverImageRef(
    private val encodeCoverImage: EncodeCoverImage
) : () -> String {

    override fun invoke(): String =
        encodeCoverImage.invoke()
}
