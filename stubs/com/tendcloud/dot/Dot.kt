// Stand-in for TalkingData's com.tendcloud.dot wrappers. Each getter returns a listener that hands
// every event on to the wrapped listener (nothing is recorded); a null listener gets a wrapper
// that does nothing. The lifecycle and fragment hooks record nothing.
package com.tendcloud.dot

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup

object DotOnclickListener {
    @JvmStatic
    fun getDotOnclickListener(listener: View.OnClickListener?): View.OnClickListener =
        View.OnClickListener { v -> listener?.onClick(v) }
}

object DotOnCheckedChangeListener {
    @JvmStatic
    fun getOnCheckChangeListener(listener: CompoundButton.OnCheckedChangeListener?): CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked -> listener?.onCheckedChanged(button, isChecked) }
}

object DotGroupRadioOnCheckedChangeListener {
    @JvmStatic
    fun getOnCheckChangeListener(listener: RadioGroup.OnCheckedChangeListener?): RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId -> listener?.onCheckedChanged(group, checkedId) }
}

object DotOnItemClickListener {
    @JvmStatic
    fun getDotOnItemClickListener(listener: AdapterView.OnItemClickListener?): AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id -> listener?.onItemClick(parent, view, position, id) }
}

/** Fragment (and dialog fragment) view and visibility hooks; analytics only, records nothing. */
object DotFragmentManager {
    @JvmStatic
    fun onViewCreated(fragment: Any, view: View, savedInstanceState: Bundle?) {}

    @JvmStatic
    fun onVisibilityChangedToUser(fragment: Any, isVisibleToUser: Boolean, isHiddenChange: Boolean) {}
}

/** Activity lifecycle hooks; analytics only, records nothing. */
class DotActivityLifeCycleManager private constructor() {
    companion object {
        private val instance = DotActivityLifeCycleManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun dispatchActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    fun dispatchActivityStarted(activity: Activity) {}
    fun dispatchActivityResumed(activity: Activity) {}
    fun dispatchActivityPaused(activity: Activity) {}
    fun dispatchActivityStopped(activity: Activity) {}
    fun dispatchActivityDestroyed(activity: Activity) {}
}
