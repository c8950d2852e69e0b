package zenrolor.fragments.create_xpoint

import android.net.Uri
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * An arity-1 function reference named "onImageCropSuccess". invoke hands the cropped image Uri to
 * the wrapped action.
 */
internal class CoverImageCropSuccessReference(private val onImageCropSuccess: CoverImageCropSuccess) :
        FunctionReferenceImpl(1,
                              null,
                              "onImageCropSuccess",
                              "invoke(Landroid/net/Uri;)V",
                              0), Function1<Uri, Unit> {
    override fun invoke(p1: Uri) {
        onImageCropSuccess.invoke(p1)
    }
}
