/*
 * Shows an incoming-call screen where the user answers by dragging the pulsing bell onto one of
 * four target areas: accept video, accept voice, reject or message. onTouch starts the drag and
 * hides the bell, and onDrag highlights a target while the drag is over it. A drop on a target is
 * forwarded to the hosting activity when it implements ICall, and the end of the drag brings the
 * bell back. canFinish and the waitForDrop flag it sets handle a call that ends while a drag is
 * still in progress. updateUserInfo and updateUserLogo write to views bound in onCreateView, so
 * they must only be called after it has run.
 */
package fragments.call

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.material.textview.MaterialTextView

import entities.RecordingPulseLayout
import entities.data.common.User

import fragments.BaseFragment

import net.talrolor.xmap.R

class CallIncomingFragment : BaseFragment(), View.OnTouchListener, View.OnDragListener {
    
    /**
     * Read from the fragment arguments in onCreateView; when false, the video-accept target is
     * hidden and the voice bell icon is shown.
     */
    private var isVideoCall = false
    /**
     * Set only by canFinish. Once true, enter, exit and drop events are ignored, and the end of
     * the drag schedules the activity to finish.
     */
    private var waitForDrop = false
    
    private lateinit var logo: AppCompatImageView
    private lateinit var above: MaterialTextView
    private lateinit var below: MaterialTextView
    private lateinit var callEnded: MaterialTextView
    private lateinit var acceptVideoArea: View
    private lateinit var acceptVoiceArea: View
    private lateinit var rejectArea: View
    private lateinit var messageArea: View
    /**
     * The drag source, whose visibility also tells canFinish whether a drag is in progress.
     */
    private lateinit var bellPulse: RecordingPulseLayout
    private lateinit var acceptVideo: AppCompatImageView
    private lateinit var acceptVoice: AppCompatImageView
    private lateinit var reject: AppCompatImageView
    private lateinit var message: AppCompatImageView
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_call_incoming, container, false)
        
        logo = view.findViewById(R.id.logo)
        above = view.findViewById(R.id.above)
        below = view.findViewById(R.id.below)
        callEnded = view.findViewById(R.id.callEnded)
        val bell = view.findViewById<AppCompatImageView>(R.id.bell)
        acceptVideoArea = view.findViewById(R.id.acceptVideoArea)
        acceptVoiceArea = view.findViewById(R.id.acceptVoiceArea)
        rejectArea = view.findViewById(R.id.rejectArea)
        messageArea = view.findViewById(R.id.messageArea)
        bellPulse = view.findViewById(R.id.bellPulse)
        acceptVideo = view.findViewById(R.id.acceptVideo)
        acceptVoice = view.findViewById(R.id.acceptVoice)
        reject = view.findViewById(R.id.reject)
        message = view.findViewById(mlib.R.id.message)
        
        // Every target listens for drag events, but only bellPulse can start a drag.
        rejectArea.setOnDragListener(this)
        acceptVoiceArea.setOnDragListener(this)
        acceptVideoArea.setOnDragListener(this)
        messageArea.setOnDragListener(this)
        bellPulse.setOnTouchListener(this)

        // Missing arguments or a missing key both fall back to a voice call.
        isVideoCall = arguments?.getBoolean(
            keyIsVideoCall,
            false
        ) ?: false

        if (isVideoCall) {
            below.setText(R.string.video_call)
            bell.setImageResource(R.drawable.call_incoming_icon_bell_video)
        } else {
            below.setText(R.string.audio_call)
            bell.setImageResource(R.drawable.call_incoming_icon_bell_voice)
            
            // INVISIBLE keeps the area's layout space, so the other targets stay where they are.
            acceptVideoArea.visibility = View.INVISIBLE
        }
        
        bellPulse.startRippleAnimation()
        
        // The initiator string stays until updateUserInfo finds a non-empty name to replace it.
        above.text = arguments?.getString(keyInitiator)
        callEnded.visibility = View.INVISIBLE
        
        return view
    }
    
    @SuppressLint("ObsoleteSdkInt")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // ACTION_DOWN starts the drag at once, with no movement threshold, and returns true to
        // consume the gesture. ACTION_UP only calls performClick, for accessibility, and returns
        // false.
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                bellPulse.stopRippleAnimation()
                // startDragAndDrop exists from API 24, which is the first level above M. Older
                // devices use the deprecated startDrag. Neither call passes clip data or local
                // state.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    view.startDragAndDrop(
                        null,
                        View.DragShadowBuilder(view),
                        null,
                        0
                    )
                } else {
                    view.startDrag(
                        null,
                        View.DragShadowBuilder(view),
                        null,
                        0
                    )
                }
                
                // Hiding the bell lets only the drag shadow be seen, and it makes canFinish treat
                // the drag as in progress until the bell is restored.
                view.visibility = View.INVISIBLE
                true
            }
            MotionEvent.ACTION_UP -> {
                view.performClick()
                false
            }
            else -> {
                false
            }
        }
    }
    
    /**
     * Every event, DRAG_STARTED included, returns true so that each target keeps receiving the
     * rest of that drag's events.
     */
    override fun onDrag(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (waitForDrop) return true
                
                // Entering a target tints its icon white and gives it that target's coloured
                // background. DRAG_EXITED restores the dark tint and the round background.
                val color = ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
                
                if (view == acceptVideoArea) {
                    acceptVideo.setColorFilter(color)
                    acceptVideo.setBackgroundResource(R.drawable.call_incoming_background_control_accept_video)
                } else if (view == acceptVoiceArea) {
                    acceptVoice.setColorFilter(color)
                    acceptVoice.setBackgroundResource(R.drawable.call_incoming_background_control_accept_voice)
                } else if (view == rejectArea) {
                    reject.setColorFilter(color)
                    reject.setBackgroundResource(R.drawable.call_incoming_background_control_reject)
                } else if (view == messageArea) {
                    message.setColorFilter(color)
                    message.setBackgroundResource(R.drawable.call_incoming_background_control_message)
                }
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                if (waitForDrop) return true
                
                if (view == acceptVideoArea) {
                    acceptVideo.setColorFilter(ContextCompat.getColor(requireContext(), R.color.holo_blue_dark))
                    acceptVideo.setBackgroundResource(R.drawable.call_incoming_background_round_control)
                } else if (view == acceptVoiceArea) {
                    acceptVoice.setColorFilter(ContextCompat.getColor(requireContext(), R.color.holo_green_dark))
                    acceptVoice.setBackgroundResource(R.drawable.call_incoming_background_round_control)
                } else if (view == rejectArea) {
                    reject.setColorFilter(ContextCompat.getColor(requireContext(), R.color.holo_red_dark))
                    reject.setBackgroundResource(R.drawable.call_incoming_background_round_control)
                } else if (view == messageArea) {
                    message.setColorFilter(ContextCompat.getColor(requireContext(), R.color.holo_orange_dark))
                    message.setBackgroundResource(R.drawable.call_incoming_background_round_control)
                }
            }
            DragEvent.ACTION_DROP -> {
                if (waitForDrop) return true
                
                // If the host activity does not implement ICall, a drop does nothing. view.post
                // runs the callback after the current drag event has been dispatched, not during
                // it.
                if (activity is ICall) {
                    val callActivity = activity as ICall
                    view.post {
                        // The video area calls onAccept(true) and the voice area calls
                        // onAccept(false).
                        if (view == acceptVideoArea) {
                            callActivity.onAccept(true)
                        } else if (view == acceptVoiceArea) {
                            callActivity.onAccept(false)
                        } else if (view == rejectArea) {
                            callActivity.onReject()
                        } else if (view == messageArea) {
                            callActivity.onMessage()
                        }
                    }
                }
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                // The call has ended during the drag, so each area that receives this event posts
                // its own finish 1 s later.
                if (waitForDrop) {
                    view.postDelayed({
                        activity?.finish()
                    }, 1000)
                    
                    return true
                }
                
                // Only the voice area restores the bell, so the restore runs once per drag rather
                // than once for every area. The voice area is never hidden, so it still gets the
                // end event. The bell comes back even after a successful drop.
                if (view == acceptVoiceArea) {
                    view.post {
                        bellPulse.visibility = View.VISIBLE
                        bellPulse.startRippleAnimation()
                    }
                }
            }
        }
        return true
    }
    
    /**
     * The name is chosen in order: with first "Ann" and last "Lee" it is the combine_two_words
     * format of both; first "Ann" and no last name gives "Ann"; an empty or null first name gives
     * "Lee"; if there is still no name, the username is used. If all of these are empty, the
     * existing text is kept.
     */
    fun updateUserInfo(user: User) {
        var fullName: String? = user.firstName?.run {
            if (length > 0) {
                user.lastName?.let { getString(R.string.combine_two_words, user.firstName, it) } ?: this
            } else {
                user.lastName
            }
        } ?: user.lastName
        
        if (fullName.isNullOrEmpty()) {
            if (user.username.isNotEmpty())
                fullName = user.username
        }
        
        if (!fullName.isNullOrEmpty())
            above.text = fullName
        
        // An empty description makes let return null, so the elvis falls through to the run block.
        // That block formats the username into R.string.prison, or gives null when the username is
        // empty.
        val subHeading: String? = user.description?.let {
            if (it.isNotEmpty())
                user.description
            else null
            
        } ?: run {
            if (user.username.isNotEmpty())
                getString(R.string.prison, user.username)
            else null
        }
        
        if (!subHeading.isNullOrEmpty()) {
            below.text = subHeading
        }
    }
    
    /**
     * Writes straight to the logo view bound in onCreateView.
     */
    fun updateUserLogo(bitmap: Bitmap) {
        logo.setImageBitmap(bitmap)
    }
    
    // True while the bell is still in place; otherwise greys out the controls and closes the screen after a delay.
    fun canFinish(): Boolean {
        // When the bell is visible, no drag is running and true is returned with nothing
        // scheduled, so the caller must close the screen itself. While a drag runs, the fragment
        // takes over instead: it greys every control, shows callEnded and finishes the activity
        // itself.
        val canNot = bellPulse.visibility == View.VISIBLE
        if (!canNot) {
            waitForDrop = true
            
            callEnded.visibility = View.VISIBLE

            acceptVideo.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            acceptVideo.setBackgroundResource(R.drawable.call_incoming_background_round_control)
            acceptVoice.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            acceptVoice.setBackgroundResource(R.drawable.call_incoming_background_round_control)
            reject.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            reject.setBackgroundResource(R.drawable.call_incoming_background_round_control)
            message.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            message.setBackgroundResource(R.drawable.call_incoming_background_round_control)
            
            // If the fragment has no view, no delayed finish is scheduled here. The end-of-drag
            // path in onDrag can still finish the activity.
            view?.postDelayed({
                activity?.finish()
            }, 3000)
        }
        return canNot
    }
    
    companion object {
        /**
         * Argument keys read in onCreateView: a Boolean for the call type and a String shown as
         * the caller's name.
         */
        const val keyIsVideoCall = "keyIsVideoCall"
        const val keyInitiator = "keyInitiator"
    }
}
