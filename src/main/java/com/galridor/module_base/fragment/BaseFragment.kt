/*
 * Inflates the layout id a subclass returns from initLayout, runs initView once the view exists,
 * and reports visibility to DotFragmentManager. A report goes out from onResume and onPause only
 * while userVisibleHint is true, and from setUserVisibleHint only while the fragment is resumed.
 */
package com.galridor.module_base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.tendcloud.dot.DotFragmentManager

abstract class BaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A zero id falls back to the base Fragment, which with the no-argument constructor builds
        // no view, so onViewCreated and initView are skipped.
        return if (initLayout() != 0) {
            inflater.inflate(initLayout(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DotFragmentManager.onViewCreated(this, view, savedInstanceState)
        initView()
    }

    protected abstract fun initLayout(): Int

    protected abstract fun initView()

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, true, false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed) {
            // The last argument is true only for reports coming from the hint setter, and false
            // for those from onResume and onPause.
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true)
        }
    }

}
