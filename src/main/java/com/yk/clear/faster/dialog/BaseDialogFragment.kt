/*
 * Base dialog fragment whose subclasses supply a layout, width ratio, full-screen flag, entry
 * animation and view setup, which its lifecycle overrides apply in order. onCreateView inflates
 * the layout and, for non-full-screen dialogs, drops the title and caches display metrics. onStart
 * then uses those metrics to size the window, and onViewCreated runs initView before the
 * animation. onSaveInstanceState reflectively calls noteStateNotSaved on the activity's fragment
 * manager, caching the method and manager across calls, while dismiss always takes the state-loss
 * path under a lock.
 */
package com.yk.clear.faster.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class BaseDialogFragment:DialogFragment() {

    /**
     * Pixel width set in onStart, or WRAP_CONTENT when the width ratio is 0.
     */
    protected var windowWidth = 0
    /**
     * Both are cached by forceNoteStateNotSaved once found, so later calls skip the reflective
     * lookup.
     */
    private var noteStateNotSavedMethod: Method? = null
    private var fragmentManagerObject: Any? = null

    abstract fun getLayoutRes():Int
    abstract fun isFullScreen():Boolean
    //宽度占屏幕宽度的比例，0 为自适应
    abstract fun getWidthRatio():Float

    private var widthRatio: Float = 1f
    protected var displayMetrics: DisplayMetrics? = null
    lateinit var mRootView: View

    abstract fun initView(view: View, savedInstanceState: Bundle?)


    //进入动画，0 为不使用动画
    abstract fun getAnimationRes(): Int

    /**
     * Walks from the runtime class up through superclasses until one declares a method with this
     * name and parameter types; returns null once the walk reaches Any.
     */
    fun <T : Any> findDeclaredMethod(
        objectInstance: T, methodName: String, vararg types: Class<*>
    ): Method? {
        var methodObject: Method? = null
        var baseClass: Class<*> = objectInstance::class.java
        while (methodObject == null && baseClass != Any::class.java) {
            try {
                val methodObject = baseClass.getDeclaredMethod(methodName, *types)
                return methodObject
            } catch (e: Exception) {
                baseClass = baseClass.superclass!!
            }
        }
        return methodObject
    }

    /**
     * Same superclass walk for fields; the found field is made accessible, and null is returned
     * when the chain runs out.
     */
    @Throws(NoSuchFieldException::class)
    fun findDeclaredField(
        baseClass: Class<*>, fieldName: String
    ): Field? {
        var clazz: Class<*>? = baseClass
        var fieldObject: Field? = null
        while (fieldObject == null && clazz != null) {
            try {
                val fieldObject = clazz.getDeclaredField(fieldName)
                fieldObject.isAccessible = true
                return fieldObject
            } catch (e: NoSuchFieldException) {
                clazz = clazz?.superclass
            }
        }
        return fieldObject
    }

    /**
     * 查找的 Activity 基类的类名
     */
    private val activityClassNames = arrayOf("Activity", "FragmentActivity")

    /**
     * Calls noteStateNotSaved through reflection so the dialog can still be shown
     * after onSaveInstanceState.
     */
    fun forceNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }

        try {
            if (noteStateNotSavedMethod != null && fragmentManagerObject != null) {
                noteStateNotSavedMethod!!.invoke(fragmentManagerObject)
                return
            }
            // The walk first moves to the activity's superclass, then climbs until the simple name
            // is Activity or FragmentActivity; mFragments is looked up from that class.
            var activityClass: Class<*>? = activity?.javaClass
            // FragmentActivity/FragmentManager are support library counterparts for Activity/FragmentManager
            do {
                activityClass = activityClass!!.getSuperclass()
            } while (!(activityClassNames[0] == activityClass!!.getSimpleName() || activityClassNames[1] == activityClass.getSimpleName()))
            val fragmentManagerField = findDeclaredField(activityClass!!, "mFragments")
            if (fragmentManagerField != null) {
                // Reads mFragments from the current activity instance, not from the class.
                fragmentManagerObject = fragmentManagerField[activity]
                noteStateNotSavedMethod = fragmentManagerObject?.let {
                    findDeclaredMethod(it, "noteStateNotSaved")
                }
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentManagerObject)
                }
            }
        } catch (ignored: Exception) {
            // Failures are ignored.
        }
    }

    /**
     * Serialises concurrent dismiss calls.
     */
    val lock = Any()
    override fun dismiss() {
        synchronized(lock) {
            try {
                // Always dismisses allowing state loss, so dismissing after state was saved goes
                // through; any exception is swallowed.
                super.dismissAllowingStateLoss()
            } catch (e: Exception) {

            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Only non-full-screen dialogs lose the title bar and record display metrics, which
        // onStart reads for ratio-based widths.
        if (!isFullScreen() && dialog != null) {
            dialog!!.requestWindowFeature(STYLE_NO_TITLE)
            val resources = activity!!.resources
            displayMetrics = resources.displayMetrics
        }
        // A layout id of 0 is rejected before inflating.
        if (getLayoutRes() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super has saved state, marking it not saved so later transactions are
        // permitted.
        forceNoteStateNotSaved()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // Transparent window background, so only the layout's own background shows.
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                val params = window.attributes
                val width = getWidthRatio()
                widthRatio = width
                // A ratio of 0.8 on a 1080-pixel-wide screen gives 864; a ratio of 0 gives
                // WRAP_CONTENT.
                windowWidth = (if (widthRatio == 0f) LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * widthRatio).toInt())
                params.width = windowWidth
                window.attributes = params
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        // Assigned only after initView returns, so initView must use its view parameter rather
        // than mRootView.
        mRootView = view
        // An animation id of 0 means no entry animation.
        if (getAnimationRes() != 0) {
            mRootView.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    getAnimationRes()
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
