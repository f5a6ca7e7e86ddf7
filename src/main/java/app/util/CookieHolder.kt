/*
 * Holds one app-wide cookie jar that keeps cookies in a memory cache and persists them to
 * SharedPreferences through the application context, which must be set before the object is first
 * used.
 */
package app.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.yk.clear.faster.app.MyCKSApplication

object CookieHolder {

    val cookiePersistor = SharedPrefsCookiePersistor(MyCKSApplication.CONTEXT)

    val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
}
