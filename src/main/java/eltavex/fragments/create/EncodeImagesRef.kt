package eltavex.fragments.create

import com.google.gson.JsonArray

import kotlin.jvm.internal.FunctionReferenceImpl

// Encodes other images.
internal class EncodeImagesRef(private val encodeImages: EncodeImages) : FunctionReferenceImpl(
    0,
    null,
    "encodeImages",
    "invoke()Lkotlin/Pair;",
    0
), () -> Pair<String, JsonArray> {

    /**
     * Forwards to the wrapped EncodeImages and returns its pair unchanged.
     */
    override fun invoke(): Pair<String, JsonArray> = encodeImages.invoke()
}
