/*
 * Shows map point search results in a bottom sheet list and passes user choices to the parent
 * controller as map actions. newInstance packs the points, a posts count and an optional query
 * into the arguments. onCreateView builds the views and connects a PublishSubject to the adapter,
 * then loadDataSource hands those arguments to updateData, which turns each point into an XHolder
 * row. Tapping a row sends it through the subject to onSelected. The posts button opens
 * PostsActivity with request code 1000, and a username returned under that code opens a profile
 * sheet in the parent.
 */
package fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import entities.data.applications.Point
import entities.data.applications.SearchQuery
import entities.data.applications.XHolder
import extensions.getResIdIconByXPointType
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import map.MapActions
import net.talrolor.xmap.R
import points.XPointsAdapter
import posts.PostsActivity

class FoundedXPointsBottomSheetFragment:BaseFragment(),SupportBottomSheet,Selectable {

      /**
       * The parent fragment must be a BottomSheetController, because this is set only in onAttach
       * and is then read by the listeners and by onSelected.
       */
      private lateinit var controller:BottomSheetController
     private lateinit var recyclerView: RecyclerView
    private lateinit var checkSearchWhileMoving: MaterialCheckBox
    private lateinit var btnSearchThisArea: MaterialButton
    private lateinit var txtMessage: MaterialTextView
    private lateinit var progress: ContentLoadingProgressBar
    /**
     * Subscription to the row-click subject. A new one is made for each view in onCreateView and
     * disposed in onDestroyView.
     */
    private var disposable:Disposable?=null
    private lateinit var postsBtn:MaterialButton

    companion object{
        /**
         * These keys must match the ones read in loadDataSource, including the lowercase
         * "postscount". A null searchQuery is stored as it is and later passed on to
         * PostsActivity.
         */
        fun newInstance(dataSource:ArrayList<Point>,postsCount:Int,searchQuery: SearchQuery?): FoundedXPointsBottomSheetFragment{
            val f =FoundedXPointsBottomSheetFragment()
            val b = Bundle()
            b.putParcelableArrayList("dataSource",dataSource)
            b.putInt("postscount",postsCount)
            b.putParcelable("searchQuery",searchQuery)
            f.arguments=b
            return f
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val p = parentFragment
        if(p is BottomSheetController){
            controller = p
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view:View = inflater.inflate(R.layout.fragment_search_results,container,false)

         initViews(view)

        // Checking the box disables the manual area-search button and sends the new state to the
        // map. Unchecking it enables the button again.
        checkSearchWhileMoving.setOnCheckedChangeListener { buttonView, isChecked ->
            btnSearchThisArea.isEnabled = !isChecked

            val b = Bundle()
            b.putBoolean("key_search_while_moving",isChecked)
            controller.executeMapAction(MapActions.SET_SEARCH_WHILE_MOVING,b)
        }
        hideLoading()

        btnSearchThisArea.setOnClickListener {
            controller.executeMapAction(MapActions.SEARCH_THIS_AREA)
        }

        // Rows push the tapped XHolder into this subject, and the subscription sends it on to
        // onSelected.
        val pubSubject:PublishSubject<XHolder> = PublishSubject.create()
        disposable = pubSubject.subscribe(::onSelected,::onError)
        recyclerView.adapter =
            XPointsAdapter(pubSubject)
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        // Restores the value saved in onSaveInstanceState. With no saved state it defaults to
        // true.
        val isEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled",true)?:true

        recyclerView.isNestedScrollingEnabled = isEnabled

        // Must run after the adapter is attached, because updateData casts recyclerView.adapter to
        // XPointsAdapter.
        loadDataSource()

         return view
    }

     override fun onDestroyView() {
         disposable?.dispose()
         super.onDestroyView()
     }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         super.onActivityResult(requestCode, resultCode, data)

         // Request code 1000 matches the one the posts button uses in updateData. A result without
         // a username extra is ignored.
         if(resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null){
             val userName = data.getStringExtra("username")
             if(userName != null){
                 val b = Bundle()
                 b.putString("keyUserName",userName)

                 val f = ProfileContactBottomFragment()
                 f.arguments = b
                 (parentFragment as BottomSheetController).showFragment(f)
             }
         }
     }

     private fun initViews(view: View) {
         recyclerView = view.findViewById(R.id.recyclerView)
         checkSearchWhileMoving = view.findViewById(R.id.check_search_while_moving)
         btnSearchThisArea = view.findViewById(R.id.btn_search_this_area)
         txtMessage = view.findViewById(R.id.message)
         progress = view.findViewById(R.id.progress)
         postsBtn = view.findViewById(R.id.btn_posts_found)
     }

     override fun getTitle(): String {
         return "Search result"
     }

     override fun showDivider(): Boolean = true

     private fun loadDataSource() {
         arguments?.let {
            val array = it.getParcelableArrayList<Point>("dataSource")

             // Here the outer `it` is still the arguments Bundle, because this lambda names its
             // own parameter `array`. If the list key is missing, nothing is loaded.
             array?.let {array->
                 val postsCount = it.getInt("postscount")
                 val searchQuery = it.getParcelable<SearchQuery>("searchQuery")
                 updateData(array,postsCount,searchQuery)//Initial
             }
        }
    }

    private fun hideLoading(){
        txtMessage.visibility = View.INVISIBLE
        progress.visibility = View.INVISIBLE
    }

    /**
     * The view must exist before this is called, since it touches the lateinit views and the
     * adapter. Example: a business point and an event point whose evt is null, with postsCount 3,
     * give one business row and a button reading "3 Post(s) found".
     */
    fun updateData(points:ArrayList<Point>,postsCount:Int,searchQuery: SearchQuery?){

        // An empty list clears the adapter and shows the no-results text. The posts button keeps
        // whatever visibility it had.
        if (points.isEmpty()) {
            showNoResults()
        } else {
            // Hide the no-results message
            txtMessage.visibility = View.GONE

            val arrayHolder: ArrayList<XHolder> = ArrayList()

            for (i in points) {

                // This runs before the null check below, so a point that is skipped still has its
                // evt field assigned.
                i.xpoint.evt = i.evt//Copy the event into the point data

                // Only the exact type "event" takes this branch. Any other value becomes a
                // business row, with icon_business passed as the default icon.
                val holder = if (i.type == "event") {
                    // An event point with no event object adds no row and does not reach the
                    // posts-button code below.
                    val ev = i.evt ?: continue

                    XHolder(
                        ev.title,
                        "",
                        R.drawable.icon_event,
                        i.xpoint
                    )
                } else {
                    val iconResId: Int = requireContext().getResIdIconByXPointType(
                        i.xpoint.businessType,
                        i.xpoint.subTypeFromServer,
                        R.drawable.icon_business
                    )

                    XHolder(
                        i.xpoint.title ,
                        i.xpoint.tagLine,
                        iconResId,
                        i.xpoint
                    )
                }

                arrayHolder.add(holder)

                // This sits inside the loop, so it is applied again for each added row with the
                // same values. If every point is skipped, the button is left as it was.
                if(postsCount>0){
                    postsBtn.text = "${postsCount} Post(s) found"
                    postsBtn.visibility = View.VISIBLE
                    postsBtn.setOnClickListener {
                        val intent = Intent(requireContext(),PostsActivity::class.java)
                        intent.putExtra("action","search")
                        intent.putExtra("query",searchQuery)
                        startActivityForResult(intent, 1000)
                    }
                } else {
                    postsBtn.visibility = View.GONE
                }
            }

            val adapter = recyclerView.adapter as XPointsAdapter

            adapter.submitList(arrayHolder)
        }

    }

    private fun showNoResults(){

        val adapter = recyclerView.adapter as XPointsAdapter

        adapter.submitList(listOf())

        txtMessage.visibility = View.VISIBLE
        txtMessage.text = getString(R.string.no_results)
    }

     override fun onSaveInstanceState(outState: Bundle) {
         super.onSaveInstanceState(outState)
         outState.putBoolean("isNestedScrollingEnabled",recyclerView.isNestedScrollingEnabled)
     }

     override fun caught(action: String, data: Bundle?) {
    }

    /**
     * appear turns nested scrolling on and leave turns it off. The current state is saved in
     * onSaveInstanceState.
     */
    override fun appear() {
        recyclerView.isNestedScrollingEnabled=true
    }

    override fun leave() {
        recyclerView.isNestedScrollingEnabled = false
    }


    //When you want to show on map
    private fun onSelected(data:XHolder){

        val b = Bundle()
        b.putString("keyXPointId",data.xPoint.id)
        b.putParcelable("key_x_point_short",data.xPoint)

        controller.executeMapAction(MapActions.SHOW_ON_MAP_FROM_SEARCH,b)
    }

    /**
     * Errors are only printed. An RxJava subscription receives nothing further after its error
     * callback runs.
     */
    private fun onError(error:Throwable){
        error.printStackTrace()
    }

    override fun canFinish(): Boolean {
        return true
    }
}
