/*
 * Builds the fragment's view from a ViewBinding of type VB rather than a layout id, holds that
 * binding only from onCreateView to onDestroyView, and runs onViewReady and then initViews once
 * for each view that gets created.
 */
package com.welderex.framework.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.welderex.log.api.WelderexLogApi

import welderex.hub.ViewDebounce

abstract class AppBaseViewBindingFragment<VB : ViewBinding> : AppBaseFragment() {
    private var viewBinding: VB? = null
    private var viewsInited = false
    private var dataInited = false

    override fun getLayoutId(): Int {
        return -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = ViewDebounce.inflateFragmentViewBinding(this, layoutInflater, container)
        if (viewBinding == null) {
            WelderexLogApi.eLog(logTag + "->getViewBinding() failed _binding=null!")
            return null
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewsInited) {
            onViewReady()
            viewsInited = true
        }
        if (!dataInited) {
            initViews()
            dataInited = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewsInited = false
        dataInited = false
        // Clearing both flags lets a recreated view run its setup hooks again, and nulling the
        // binding drops the reference to the old view hierarchy.
        viewBinding = null
    }

    /**
     * Throws NullPointerException if read before onCreateView has set the binding, or after
     * onDestroyView has cleared it.
     */
    val binding: VB
        get() = viewBinding!!

    val isViewsInited: Boolean
        get() = viewsInited
}
