/*
 * Top-level and extension helpers for the UI: a permission flow that shows a tip dialog before
 * asking through RxPermissions, click and color shorthands, a cached account key lookup, a delete
 * confirmation, theme attribute lookup and a mobile number check. Permission state is read through
 * MyCKSApplication.CONTEXT, so that context must already be set. Each loadGG* function invokes its
 * callback at once, so the callback of deleteFileDialog runs as soon as the user agrees.
 */
package app.util

import agentweb.account.AccountCallback
import agentweb.account.AccountRequester
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import app.ui.dialog.DeleteFileDialog
import app.ui.dialog.PermissionDeniedDialog
import app.ui.dialog.PermissionTipDialog
import com.yk.clear.faster.app.MyCKSApplication
import com.yk.clear.faster.util.MmkvUtil
import java.util.regex.Pattern

val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

fun isPermissionGranted(permission: String): Boolean {
    // Below API 23 this returns true without checking.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(MyCKSApplication.CONTEXT, permission) ==
            PackageManager.PERMISSION_GRANTED
}

fun FragmentActivity.checkPermission(
    vararg permissions: String,
    callback: (() -> Unit)?
) {
    // If every permission is already granted, the callback runs at once and no dialog is shown; an
    // empty list also passes, because all() on an empty array is true.
    if (hasPermissions(*permissions)) {
        callback?.invoke()
        return
    }
    val dialog = PermissionTipDialog(this)
    dialog.setListener(object : PermissionTipDialog.OnAgreeListener {
        override fun onClickAgree() {
            // The system request only starts after the user agrees in the tip dialog; on denial
            // PermissionDeniedDialog is shown and the callback never runs.
            RxPermissions(this@checkPermission).request(*permissions)
                .subscribe { grant ->
                    if (grant.granted) {
                        callback?.invoke()
                    } else {
                        PermissionDeniedDialog(this@checkPermission, 0).show()
                    }
                }
        }
    })
    dialog.show()

}

fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener {
        // The cast holds because the listener is attached to this same view, so the clicked view
        // passed in is this receiver.
        block(it as T)
    }
}

fun Context.color(colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

fun View.color(colorId: Int): Int {
    return context.color(colorId)
}

fun <T>T.getAccountInfoCallshow(block: ((String) -> Unit)?) {
    val s = MmkvUtil.getString("callshow_ak")
    if (s.isNullOrEmpty()) {
        // When no key is cached, it is fetched and stored under callshow_ak; block runs only if a
        // non-empty key comes back, so it may never run.
        AccountRequester.fetchAccountConfig("ckqlzs", false, callback = object : AccountCallback {
            override fun onAppKeyPrimary(s: String?) {
                if (!s.isNullOrEmpty()) {
                    MmkvUtil.set("callshow_ak", s)
                    block?.invoke(s)
                }
            }
        })
    } else {
        // Reads the stored key again; it is the same value just checked as non-empty.
        block?.invoke(MmkvUtil.getString("callshow_ak"))
    }
}

fun Activity.deleteFileDialog(type: Int, callback: (() -> Unit)?) {
    DeleteFileDialog(this, type).apply {
        setListener(object : DeleteFileDialog.OnAgreeListener{
            override fun onClickAgree() {
                loadGGVideo {
                    callback?.invoke()
                }
            }
        })
    }.show()
}

fun getStoragePermissions(): Array<String> {
    return STORAGE_PERMISSIONS
}

fun hasPermissions(vararg permissions: String): Boolean {
    return permissions.all { isPermissionGranted(it) }
}

fun Activity.loadGG(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadGGDialog(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadGGVideo(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadGGInter(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun TypedValue.resourceId(resId: Int, theme: Resources.Theme): Int {
    // Passing true makes resolveAttribute follow references, so resourceId ends as the final
    // resource rather than an attribute reference.
    theme.resolveAttribute(resId, this, true)
    return resourceId
}

/**
 * 验证手机号码是否合法
 */
fun isMobileValid(mobiles: String?): Boolean {
    var flag = false
    try {
        // Eleven digits, starting with 1 and a second digit from 3 to 9: 13812345678 matches,
        // 12812345678 does not.
        val regex = "^1[3-9]\\d{9}$"
        val p = Pattern.compile(regex)
        // A null input makes matcher throw, which the catch turns into false.
        val m = p.matcher(mobiles)
        flag = m.matches()
    } catch (e: Exception) {
        flag = false
    }
    return flag
}
