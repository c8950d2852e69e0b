/*
 * Shows five prepared reply messages and forwards taps to the context when it implements
 * EndCallByMessageCallback. The first four pass the tapped view to sendMessage, and the fifth asks
 * for a custom message instead.
 */
package fragments.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import net.talrolor.xmap.R

class MessagesTemplatePreparedFragment : Fragment(), View.OnClickListener {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.layout_template_messages_prepared, container, false)

        val one = view.findViewById<View>(R.id.message1)
        val two = view.findViewById<View>(R.id.message2)
        val three = view.findViewById<View>(R.id.message3)
        val four = view.findViewById<View>(R.id.message4)
        val five = view.findViewById<View>(R.id.message5)
        one.setOnClickListener(this)
        two.setOnClickListener(this)
        three.setOnClickListener(this)
        four.setOnClickListener(this)
        five.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        val activity = context
        // Taps are ignored when the context does not implement the callback, and a null view goes
        // to sendMessage.
        if (activity is EndCallByMessageCallback) {
            if (v != null && v.id == R.id.message5)
                activity.composeMessage() else activity.sendMessage(v)

        }
    }
}
