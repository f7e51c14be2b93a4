package welderex.hub

import android.app.Activity
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * ViewBinding 反射创建: 取宿主类泛型参数中的 ViewBinding 类型, 调用其静态 inflate 方法
 */
object ViewDebounce {

    private fun bindingClass(host: Any): Class<*>? {
        var type: Class<*>? = host.javaClass
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                superType.actualTypeArguments.forEach {
                    if (it is Class<*> && ViewBinding::class.java.isAssignableFrom(it)) {
                        return it
                    }
                }
            }
            type = type.superclass
        }
        return null
    }

    fun inflateViewBinding(activity: Any, inflater: LayoutInflater): ViewBinding? {
        val clazz = bindingClass(activity) ?: return null
        // the binding's root is the activity's content (AppBaseViewBindingActivity sets none itself)
        return (clazz.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as ViewBinding?)
            ?.also { (activity as? Activity)?.setContentView(it.root) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <VB : ViewBinding> inflateFragmentViewBinding(fragment: Any, inflater: LayoutInflater, container: ViewGroup?): VB? {
        val clazz = bindingClass(fragment) ?: return null
        return clazz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, container, false) as VB?
    }
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * 防重复点击: interval 毫秒内只响应第一次点击
 */
fun View.onSingleClick(interval: Long = 500L, action: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            action(it)
        }
    }
}
