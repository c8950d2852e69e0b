/*
 * Call screen contract: errors, ending the call, Boolean-returning speaker, microphone and video
 * toggles, charging and switching the call type.
 */
package contracts.common

interface ICallActivity {
    fun onError(error: Throwable)
    fun onEndCall()
    fun onSpeakerphone(): Boolean
    fun onMicrophone(): Boolean
    fun onVideo(): Boolean
    fun onCharge()
    fun changeType(toVideo: Boolean)
}
