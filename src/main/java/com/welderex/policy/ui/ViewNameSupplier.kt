/*
 * Supplies the simple class name of AppMemberServicePolicyView as a function object, shared
 * through instance.
 */
package com.welderex.policy.ui

internal class ViewNameSupplier : () -> String {
    override fun invoke() = AppMemberServicePolicyView::class.java.simpleName

    companion object {
        val instance = ViewNameSupplier()
    }
}
