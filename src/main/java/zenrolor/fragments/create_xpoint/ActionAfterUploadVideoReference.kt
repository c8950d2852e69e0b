/*
 * Forwards each XPointDetails result unchanged to the wrapped ActionAfterUploadVideoSuccess, which
 * performs every fragment update.
 */
package zenrolor.fragments.create_xpoint

import zenrolor.models.XPointDetails

internal class ActionAfterUploadVideoReference(private val onSuccessGetXPointInfo: ActionAfterUploadVideoSuccess) :
        Function1<XPointDetails,
                Unit> {
    override fun invoke(xPointDetails: XPointDetails) {
        onSuccessGetXPointInfo.invoke(xPointDetails)
    }
}
