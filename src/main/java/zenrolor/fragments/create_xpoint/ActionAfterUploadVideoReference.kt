package zenrolor.fragments.create_xpoint

import kotlin.jvm.internal.FunctionReferenceImpl
import zenrolor.models.XPointDetails

/**
 * An arity-1 function reference named "onSuccessGetXPointInfo". invoke only forwards to the
 * wrapped success action.
 */
internal class ActionAfterUploadVideoReference(private val onSuccessGetXPointInfo: ActionAfterUploadVideoSuccess) :
        FunctionReferenceImpl(1,
                              null, "onSuccessGetXPointInfo", "invoke(Lxpoint_event/models/XPointDetails;)V", 0), Function1<XPointDetails,
                Unit> {
    override fun invoke(xPointDetails: XPointDetails) {
        onSuccessGetXPointInfo.invoke(xPointDetails)
    }
}
