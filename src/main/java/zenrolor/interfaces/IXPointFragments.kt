package zenrolor.interfaces

import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.models.XPointDetails

interface IXPointFragments {
    fun goToNextPage()
    fun getXPointCategoryRes(): Int
    fun getPointCoordinate(): Pair<Double, Double>
    fun idTheSame(introducedId: String): Boolean
    fun checkShouldSaveChanges(step: StepType): Boolean
    fun updateStep(step: StepType)
    fun getCountryList():List<String>?
    /**
     * Returns a non-null String, so an unknown name must still yield some value.
     */
    fun getCountryCodeByName(name: String):String
    fun save()

    fun switchToEditMode(xPointDetails: XPointDetails)
    fun onLoadingStepFinished()
    fun deleteApkNeeded(): Boolean
    fun uploadApkNeeded(): Boolean
    fun uploadVideoNeeded(): Boolean

    /**
     * A point was created: it goes back to the screen that opened the form, which shows it.
     * status tells how the upload of its video went.
     */
    fun openCreatedXPoint(xPoint: XPointDetails, status: VideoUploadStatus)
    fun startDetails(xPoint: XPointDetails)
}
