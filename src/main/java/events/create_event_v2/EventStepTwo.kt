/*
 * Collects an event's start date, start time and duration for one step of a multi-step creation
 * flow, keeping each value in the shared viewModel. Picker dialogs write formatted strings into
 * viewModel.startDate and startTime, and observers registered in onViewCreated copy them back into
 * the labels. The spinner stores duration as position plus one, and the duration observer restores
 * the selection. After every pick, checkDate compares the combined label text with
 * viewModel.minDate to toggle a warning, validData requires both date and time, and
 * addInfoToViewModel derives endTime from start time and duration.
 */
package events.create_event_v2

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.util.Locale
import net.talrolor.xmap.R
import utils.Utils
import zenrolor.enums.StepType

class EventStepTwo : EventStepFragment(),View.OnClickListener {

    override var stepNumber: Int = 1
    override var toolBarTitleResId = R.string.title_event_step_two
    override var stepType = StepType.EVENTS_TIME
    private lateinit var spinnerDuration: AppCompatSpinner
    private lateinit var textSelectedDate : MaterialTextView
    private lateinit var textSelectedStartTime : MaterialTextView

    private lateinit var btnSelectDate: MaterialButton
    private lateinit var btnSelectTime: MaterialButton
    private lateinit var txtWarningMsg: MaterialTextView
    private lateinit var txtDate: MaterialTextView
    private lateinit var txtTime: MaterialTextView

    /**
     * DatePickerDialog reports a zero-based month. The result is formatted as "MMM dd, yyyy", the
     * same pattern that showDateDialog and checkDate parse, so all three must change together.
     */
    private val dateSelectListener = DatePickerDialog.OnDateSetListener{ _, year, month, dayOfMonth ->
        viewModel.startDate.value = Utils.Date.getDateStrFromYearMonthDay(year,month,dayOfMonth,"MMM dd, yyyy")
        checkDate()
    }

    private val timeSelectListener = TimePickerDialog.OnTimeSetListener{ _, hourOfDay, minute ->
        viewModel.startTime.value = Utils.Date.getHourMinutesString(hourOfDay, minute)
        // checkDate reads the labels rather than the view model. LiveData setValue notifies active
        // observers synchronously, so the labels already hold the new value when checkDate runs.
        checkDate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_create_event_two_fragment, container, false)
        spinnerDuration = view.findViewById(R.id.spinner_duration)

        textSelectedDate = view.findViewById(R.id.textSelectedDate)
        textSelectedStartTime = view.findViewById(R.id.textSelectedStartTime)

        btnSelectDate = view.findViewById(R.id.selectDate)
        btnSelectTime = view.findViewById(R.id.selectStartTime)
        txtWarningMsg = view.findViewById(R.id.txt_warning_msg)

        txtDate = view.findViewById(R.id.txt_date)
        txtTime = view.findViewById(R.id.txt_time)
        initDropDownList()
        // The warning stays hidden until checkDate finds a start earlier than minDate.
        txtWarningMsg.visibility = View.GONE

        txtDate.text = "${getString(R.string.date)} *"
        // showDateDialog parses whatever text this label holds, so this placeholder is its input
        // until a date is picked.
        textSelectedDate.text = getString(R.string.no_something_selected,getString(R.string.date))
        btnSelectDate.text = "${getString(R.string.select).capitalize()} ${getString(R.string.date).toLowerCase(Locale.ROOT)}"

        txtTime.text = "${getString(R.string.time)} *"
        textSelectedStartTime.text = getString(R.string.no_something_selected,getString(R.string.time))
        btnSelectTime.text = "${getString(R.string.select).capitalize()} ${getString(R.string.time)}"

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnSelectTime.setOnClickListener(this)
        btnSelectDate.setOnClickListener(this)

        viewModel.startDate.observe(requireActivity(), Observer(function = {
            textSelectedDate.text = it
        }))
        viewModel.startTime.observe(requireActivity(), Observer(function = {
            textSelectedStartTime.text = it
        }))

        // Durations 1..4 map to spinner positions 0..3
        viewModel.duration.observe(requireActivity(), Observer(function = {
            if(it in 1..4)
                spinnerDuration.setSelection(it!!-1)
        }))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.selectDate -> showDateDialog()
            R.id.selectStartTime -> showTimeDialog()
        }
    }

    private fun initDropDownList(){
        val adapterDurationSpinner = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.duration))
        spinnerDuration.adapter = adapterDurationSpinner
        spinnerDuration.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions are zero-based, so the first entry stores a duration of 1 and position
                // 2 stores 3. The duration observer applies the inverse mapping.
                viewModel.duration.value = position + 1
            }
        }
    }

    override fun addInfoToViewModel() {
        // A missing start time is passed as an empty string, and a missing duration defaults to 1.
        viewModel.endTime = Utils.Date.getEventEndTime(viewModel.startTime.value ?: "",viewModel.duration.value ?: 1)
    }

    private fun showDateDialog() {
        val ymd = Utils.Date.getYearMonthDay(textSelectedDate.text.toString(), "MMM dd, yyyy")
        val datePicker= DatePickerDialog(requireContext(),dateSelectListener, ymd.first,ymd.second,ymd.third)
        datePicker.show()
    }

    private fun showTimeDialog() {
        val hm = Utils.Date.getHourMinutes(textSelectedStartTime.text.toString())
        // The final true selects the 24-hour view, which matches the HH field that checkDate
        // parses.
        val timePicker = TimePickerDialog(requireContext(), timeSelectListener, hm.first, hm.second,true)
        timePicker.show()
    }

    /**
     * Both values must be non-null and non-empty. Otherwise the user sees a prompt and the step
     * reports invalid data.
     */
    override fun validData(): Boolean {
        if(!viewModel.startTime.value.isNullOrEmpty() && !viewModel.startDate.value.isNullOrEmpty())
            return true
        showMessage(getString(R.string.select_start_date_time))
        return false
    }

    // Shows the warning when the selected start lies before the view model's minimum date
    override fun checkDate() {
        if(!viewModel.startTime.value.isNullOrEmpty() && !viewModel.startDate.value.isNullOrEmpty()){
            // The combined text is built from the date label, a literal T, the hours:minutes time
            // label and ":00". For example, a time of 14:30 ends in "T14:30:00", which matches the
            // pattern on the next line.
            val selectedTimeInString = StringBuilder(textSelectedDate.text)
                    .append("T").append(textSelectedStartTime.text).append(":00").toString()
            val selectedTimeInMs = Utils.Date.getDateInLong(selectedTimeInString, "MMM dd, yyyy'T'HH:mm:ss")
            // Only a negative difference shows the warning, so a start exactly at minDate counts
            // as valid.
            val diff = selectedTimeInMs-viewModel.minDate
            if (diff< 0) txtWarningMsg.visibility = View.VISIBLE
            else txtWarningMsg.visibility = View.GONE
        }
    }

}
