/*
 * Reads the saved theme style id and night mode from the default MMKV store, falling back to
 * AppTheme and MODE_NIGHT_NO when nothing has been saved yet.
 */
package app.util

import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.yk.clear.faster.R

fun getThemeRes(): Int {
    //设置默认的主题id，app第一次启动时展示该主题
    return MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
}

fun getNightMode(): Int {
    //设置默认的主题模式，app第一次启动时以该模式展示
    return MMKV.defaultMMKV().getInt("key_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
}

private val gsonProvider by lazy {
    Gson()
}
