/*
 * Collects a contact's user name and role for an X point, either blank for adding or pre-filled
 * from the fragment arguments for editing. newInstance packs the edit flag, role, custom role and
 * name into the arguments, and onCreateDialog reads them back, inflates the layout and attaches
 * text and radio listeners that rerun valid(). The positive button's handler is attached in
 * onShow, so a press closes the dialog only once valid() passes, and leave() then hands a Bundle
 * built with the same keys to the callback. checkedRole follows the selected radio button and
 * decides whether the custom role field is shown and returned.
 */
package zenrolor.activities

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import components.CustomTextWatcher
import net.talrolor.xmap.R
import utils.Utils
import zenrolor.enums.XPointRole

/**
 * The callback defaults to a no-op, so an instance built without one reports no result.
 */
class AddContactToXPointDialog(private val callback : (Bundle) -> Unit = {}) : DialogFragment(), DialogInterface.OnShowListener {


    // These keys serve both the input arguments and the result Bundle, so a caller reads the
    // result with the same constants it used to open the dialog.
    companion object {
        const val keyIsEdit = "key_is_edit"
        const val keyRole = "key_role"
        const val keyCustomRole = "key_custom_role"
        const val keyUserName = "key_user_name"


        fun newInstance(
            isEdit: Boolean,
            role: String?,
            roleCustom: String?,
            username: String?,
            callback : (Bundle) -> Unit) : AddContactToXPointDialog {

            val dialog = AddContactToXPointDialog(callback)
            val args = Bundle()
            args.putBoolean(keyIsEdit, isEdit)
            args.putString(keyRole, role)
            args.putString(keyCustomRole, roleCustom)
            args.putString(keyUserName, username)
            dialog.arguments = args
            return dialog
        }

    }

    // Starts as OWNER, which is also the radio button chosen for roles without their own button,
    // and changes only from the edit arguments or in onCheckChanged.
    private var checkedRole : XPointRole = XPointRole.OWNER
    private var isEdit = false

    private lateinit var etUserName : TextInputEditText
    private lateinit var etCustomRole : TextInputEditText
    private lateinit var groupRole : RadioGroup

    private lateinit var layoutUserName : TextInputLayout
    private lateinit var layoutCustomRole : TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the framework recreates has lost its result callback, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val context = requireContext()


        val view = LayoutInflater.from(context).inflate(R.layout.add_contact, null)
        findViews(view)


        setEditListeners()

        // Missing arguments count as add mode.
        isEdit = arguments?.getBoolean(keyIsEdit, false) ?: false

        val btnResId : Int

        if(isEdit){

            btnResId = R.string.save

            val role = arguments?.getString(keyRole, "") ?: ""
            val customRole = arguments?.getString(keyCustomRole, "") ?: ""
            val userName = arguments?.getString(keyUserName, "") ?: ""

            // The stored human-readable role text is mapped back to the enum so the matching radio
            // button can be checked below.
            checkedRole = XPointRole.toXPointRoleFromHumanStr(role)


            // Only a custom role keeps its text field visible and pre-filled; for any other role
            // the field is hidden.
            if(checkedRole == XPointRole.CUSTOM) etCustomRole.setText(customRole)
            else layoutCustomRole.visibility = View.GONE

            etUserName.setText(userName)
            // Places the cursor after the existing name so typing appends to it.
            etUserName.setSelection(userName.length)

            val radioBtnChecked = getRadioBtnIdByRole(checkedRole)

            groupRole.check(radioBtnChecked)

        }
        else {
            btnResId = R.string.add
            layoutCustomRole.visibility = View.GONE

            etUserName.requestFocus()
            Utils.showKeyBoard(etUserName)
        }

        // Registered after groupRole.check, so the edit preselection does not run onCheckChanged,
        // which would move focus and open the keyboard on the custom role field.
        groupRole.setOnCheckedChangeListener { group, checkedId -> onCheckChanged(group, checkedId) }

        // The positive button gets a null listener here; its real handler is set in onShow so that
        // a failed validation can keep the dialog open.
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.add_contact_title)
            .setView(view)
            .setPositiveButton(btnResId, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()


        dialog.setOnShowListener(this)

        return dialog
    }




    private fun setEditListeners(){
        // One watcher is shared by both fields, so an edit in either one revalidates the whole
        // form and refreshes the error text.
        val tw = object : CustomTextWatcher(){
            override fun onChangedText(newText: CharSequence) {
                valid()
            }
        }

        etUserName.addTextChangedListener(tw)
        etCustomRole.addTextChangedListener(tw)

    }

    // Checks the user name first and returns false on its first error, so the custom role is
    // examined only when the name is valid. A name one character past max_contact_name gets the
    // length message, an empty name gets required_field, and a valid name clears the error before
    // the custom role is checked.
    private fun valid() : Boolean {
        val userNameText = etUserName.text.toString()
        val userNameTextLen = userNameText.length
        val maxUserName = resources.getInteger(R.integer.max_contact_name)

        val error = if(userNameTextLen == 0) getString(R.string.required_field)
        else if(userNameTextLen > maxUserName) getString(R.string.max_numbers_of_characters, maxUserName.toString())
        else ""


        if(error.isNotEmpty()){
            layoutUserName.error = error
            return false
        }
        else layoutUserName.error = null


        // The custom role length and emptiness rules apply only while the custom radio button is
        // selected.
        if(groupRole.checkedRadioButtonId == R.id.radio_btn_custom){

            val customRoleText = etCustomRole.text.toString()
            val customRoleTextLen = customRoleText.length
            val maxCustomRole = resources.getInteger(R.integer.max_custome_role)

            var customRoleError = ""

            if(customRoleTextLen == 0) customRoleError = getString(R.string.required_field)
            else if(customRoleTextLen > maxCustomRole)
                customRoleError = getString(R.string.max_numbers_of_characters, maxCustomRole.toString())

            if(customRoleError.isNotEmpty()){
                layoutCustomRole.error = customRoleError
                return false
            }
            else layoutCustomRole.error = null
        }


        return true
    }

    private fun findViews(view : View){

        etUserName = view.findViewById(R.id.et_user_name)
        etCustomRole = view.findViewById(R.id.et_custom_role)
        groupRole = view.findViewById(R.id.group_role)


        layoutUserName = view.findViewById(R.id.layout_user_name)
        layoutCustomRole = view.findViewById(R.id.layout_custom_role)
    }

    // CEO, ADMINISTRATOR and CUSTOM have their own buttons; every other role selects the owner
    // button.
    private fun getRadioBtnIdByRole(role : XPointRole) : Int {
        return when(role){
            XPointRole.CEO -> R.id.radio_btn_ceo
            XPointRole.ADMINISTRATOR -> R.id.radio_button_admin
            XPointRole.CUSTOM -> R.id.radio_btn_custom
            else -> R.id.radio_btn_owner
        }

    }

    // The custom role text is added only for the CUSTOM role, so for other roles the receiver
    // finds no value under keyCustomRole.
    private fun leave(){

        val textUserName = etUserName.text.toString()


        val bundle = Bundle()

        bundle.putBoolean(keyIsEdit, isEdit)

        bundle.putString(keyUserName, textUserName)



        bundle.putString(keyRole, checkedRole.humanStr)

        if(checkedRole == XPointRole.CUSTOM){
            val textCustomRole = etCustomRole.text.toString()
            bundle.putString(keyCustomRole, textCustomRole)
        }

        callback(bundle)


    }

    // By the time this listener runs the group already reports the new checked id, so valid()
    // judges the custom role field against the new selection.
    private fun onCheckChanged(group : RadioGroup, checkedId : Int){
        valid()

        when(checkedId){
            R.id.radio_btn_owner -> {
                checkedRole = XPointRole.OWNER
                hideCustomRole()
            }
            R.id.radio_btn_ceo -> {
                checkedRole = XPointRole.CEO
                hideCustomRole()
            }
            R.id.radio_button_admin -> {
                checkedRole = XPointRole.ADMINISTRATOR
                hideCustomRole()
            }
            R.id.radio_btn_custom -> {
                checkedRole = XPointRole.CUSTOM
                layoutCustomRole.visibility = View.VISIBLE
                etCustomRole.requestFocus()
                Utils.showKeyBoard(etCustomRole)

            }
        }

    }

    private fun hideCustomRole(){
        layoutCustomRole.visibility = View.GONE
        // The keyboard is hidden and focus cleared only when the user name field is not focused,
        // so switching roles while typing a name keeps its keyboard open.
        if(!etUserName.hasFocus()){
            Utils.hideKeyBoard(etCustomRole)
            etCustomRole.clearFocus()
        }

    }

    override fun onShow(dialog : DialogInterface?) {
        // Replacing the positive button's click listener after showing keeps AlertDialog from
        // dismissing on every press.
        val b = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        b.setOnClickListener { onClick(it) }

    }

    private fun onClick(v : View){

        // On failure the dialog stays open with the error messages that valid() set on the
        // layouts.
        if(valid()){
            dismiss()
            leave()

        }

    }

}
