/*
 * Inflates a policy layout into this frame, lets clickable spans in its text respond to taps, and
 * flips a check icon between checked and unchecked drawables on each tap.
 */
package com.welderex.policy.ui

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.telleto.android.digitize.wys_modern_german.R.drawable as CheckIcons
import welderex.hub.LayoutWelderexMemberServicePolicyBinding

class AppMemberServicePolicyView : FrameLayout {

    /**
     * Inflated on first access, which is in setupListeners during construction; passing true
     * attaches the layout as this view's child.
     */
    private val binding by lazy { LayoutWelderexMemberServicePolicyBinding.inflate(LayoutInflater.from(context), this, true) }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupListeners()
    }

    private fun setupListeners() {
        binding.ivCheck.setOnClickListener(this::onCheckClick)
        binding.tvPolicy.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onCheckClick(view: View) {
        // The view's selected flag holds the check state; the drawable is picked after flipping
        // it, so an unselected icon becomes selected and shows checked.
        view.isSelected = !view.isSelected
        binding.ivCheck.setImageResource(if (view.isSelected) CheckIcons.checked else CheckIcons.unchecked)
    }

}
