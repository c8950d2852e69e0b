/*
 * Holds the views of one rating row: the author's avatar, initial, name, message, star rating and
 * upvote count, plus a reply section with an edit field, send button and the reply's author, text,
 * edit and delete icons. Two ConstraintLayout Groups let binding code show or hide the shown reply
 * and the reply editor, each as one unit.
 */
package zenrolor.view_holders

import android.view.View
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class RatestVh(view: View) : RecyclerView.ViewHolder(view) {
    val avatarImg= view.findViewById<AppCompatImageView>(R.id.avatar)
    /**
     * These ids are resolved through other modules' R classes, so those ids must exist in the
     * inflated layout.
     */
    val characterOnCenter= view.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.character_on_center)
    val nameTv=view.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.username)
    val messageTv=view.findViewById<MaterialTextView>(mlib.R.id.message)
    val rateRb=view.findViewById<RatingBar>(R.id.rating)
    val replyBtn=view.findViewById<MaterialButton>(R.id.replyBtn)
    val upvoteTv=view.findViewById<MaterialTextView>(R.id.upvoteTv)
    val replyEt=view.findViewById<TextInputEditText>(R.id.replyEditEt)
    val sendButton=view.findViewById<MaterialButton>(R.id.sendButton)
    val avatarReply=view.findViewById<AppCompatImageView>(R.id.avatarReply)
    val characterReply=view.findViewById<MaterialTextView>(R.id.character_reply)
    val usernameReply=view.findViewById<MaterialTextView>(R.id.usernameReply)
    val replyMessage=view.findViewById<MaterialTextView>(R.id.replyMessage)
    val replyGroup=view.findViewById<Group>(R.id.replyGroup)
    val editBtn=view.findViewById<AppCompatImageView>(R.id.replyEditBtn)
    val deleteBtn=view.findViewById<AppCompatImageView>(R.id.replyDeleteBtn)
    val replyEditGroup=view.findViewById<Group>(R.id.replyEditGroup)

}
