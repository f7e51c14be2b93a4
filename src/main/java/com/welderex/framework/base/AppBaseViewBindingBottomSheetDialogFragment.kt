package com.welderex.framework.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.welderex.log.api.WelderexLogApi
import welderex.hub.ViewDebounce

abstract class AppBaseViewBindingBottomSheetDialogFragment<VB : ViewBinding> : AppBaseBottomSheetDialogFragment() {

    /**
     * NO_ID: the view comes from the binding, not from a layout id.
     */
    override fun getLayoutRes(): Int = View.NO_ID

    private var _binding: VB? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    val binding: VB
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = ViewDebounce.inflateFragmentViewBinding(this, layoutInflater, container)

        if (_binding == null) {
            WelderexLogApi.eLog("$logTag->getViewBinding() failed _binding=null!")
            // Returning null leaves the dialog without a view, and rootView is not set.
            return null
        }

        rootView = binding.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared after super so the binding does not hold views past their destruction.
        _binding = null
    }
}
