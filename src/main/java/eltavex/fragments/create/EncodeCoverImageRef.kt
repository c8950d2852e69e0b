package eltavex.fragments.create

import kotlin.jvm.internal.FunctionReferenceImpl

/*
Function reference to EncodeCoverImage.
 */
internal class EncodeCoverImageRef(
    private val encodeCoverImage: EncodeCoverImage
) : FunctionReferenceImpl(
    0,
    null,
    "encodeCoverImage",
    "invoke()Ljava/lang/String;",
    0
), () -> String {

    /**
     * Forwards to the wrapped EncodeCoverImage and returns its string unchanged.
     */
    override fun invoke(): String =
        encodeCoverImage.invoke()
}
