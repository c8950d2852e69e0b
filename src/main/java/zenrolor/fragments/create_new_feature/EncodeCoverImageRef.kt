package zenrolor.fragments.create_new_feature

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference of arity 0 named "encodeCoverImage" that delegates straight to
 * EncodeCoverImage.
 */
internal class EncodeCoverImageRef(private val encodeCoverImage: EncodeCoverImage) :
        FunctionReferenceImpl(
                0,
                null,
                "encodeCoverImage",
                "invoke()Ljava/lang/String;",
                0
        ), Function0<String> {
    override fun invoke(): String {
        return encodeCoverImage()
    }
}
