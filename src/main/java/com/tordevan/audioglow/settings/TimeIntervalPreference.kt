package com.tordevan.audioglow.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

import androidx.preference.Preference
import androidx.preference.SeekBarPreference

import com.tordevan.audioglow.R

import androidx.preference.PreferenceViewHolder

class TimeIntervalPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.seekBarPreferenceStyle,
        defStyleRes: Int = 0
) : SeekBarPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Remembers the last nonzero interval so that turning the switch back on restores it. It
     * starts at 1, which is 5 seconds.
     */
    private var lastValue = 1
    private var switchWidget: Switch? = null

    init {
        layoutResource = R.layout.preference_widget_seekbar_switch_material

        // Update the summary whenever the value changes, remember the last nonzero value
        //  and update the switch based on whether the interval is nonzero.
        onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
                updateSummary(o as? Int)
                // Zero is never stored, so lastValue always holds a usable interval.
                if (o != 0) lastValue = o as Int
                switchWidget?.isChecked = o != 0
                return true
            }
        }
    }

    //  When the switch toggles on, restore the interval to the last value.
    //  When switch toggles off, set the interval to 0 ("never").
    private val checkedChangeListener: CompoundButton.OnCheckedChangeListener =
        object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only restores the interval when it is 0, so turning the switch on never
                // overwrites a nonzero value. Setting value from code does not go through the
                // change listener, so the summary is updated here directly.
                if (isChecked && value == 0) {
                    value = lastValue
                    updateSummary(lastValue)
                }
                if (!isChecked) {
                    value = 0
                    updateSummary(0)
                }
            }
        }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Catch the click on the whole item so the user can toggle the switch from there.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchWidget?.apply { isChecked = !isChecked }
            }
        })

        // Views are recycled, so the switch reference is looked up again on every bind.
        switchWidget = holder.findViewById(R.id.switchWidget) as? Switch
        switchWidget?.isChecked = value != 0
        switchWidget?.setOnCheckedChangeListener(checkedChangeListener)
    }

    fun updateSummary(integer: Int?) {
        if (integer == null) return
        // Each step is 5 seconds. For example, 14 gives 70 s, which is formatted as 1 minute and
        // 10 seconds; 12 gives 60 s, formatted as 1 minute.
        val intervalSeconds = 5 * integer
        val summary =
        if (intervalSeconds == 0) {
            context.getString(R.string.interval_never)
        } else if (intervalSeconds < 60) {
            context.getString(R.string.interval_seconds, intervalSeconds)
        } else {
            val remainder = intervalSeconds % 60
            if (remainder == 0) {
                context.getString(R.string.interval_minutes, intervalSeconds / 60)
            } else {
                context.getString(
                    R.string.interval_minutes_and_seconds,
                    intervalSeconds / 60,
                    remainder
                )
            }
        }
        setSummary(summary)
    }

    //  Set the summary and switch state to the initial value.
    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        // The summary and switch follow the stored interval.
        updateSummary(value)
        // The switch is null until the view is bound; onBindViewHolder sets its state then.
        switchWidget?.apply { isChecked = (value != 0) }
    }
}
