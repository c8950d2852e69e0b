/*
 * Holds the four views of one contact row, the user name, role text and delete and edit icons,
 * looked up once when the holder is created so binding code can set them directly.
 */
package zenrolor.view_holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ContactVh(view : View) : RecyclerView.ViewHolder(view) {

    val txtUserName: MaterialTextView = view.findViewById(R.id.txt_user_name)
    val txtRole: MaterialTextView = view.findViewById(R.id.txt_role)
    val imgDeleteContact: AppCompatImageView = view.findViewById(R.id.img_delete_contact)
    val imgEditContact: AppCompatImageView = view.findViewById(R.id.img_edit_contact)

}
