// Stand-in for the RxPermissions library (not served): runtime permissions asked through Android's
// own request, answered as an Observable.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.atomic.AtomicInteger

class Permission(val granted: Boolean)

class RxPermissions private constructor(private val activity: () -> FragmentActivity) {

    constructor(activity: FragmentActivity) : this({ activity })

    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    /**
     * One Permission for all: granted only when every permission is.
     */
    fun request(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { results ->
            Permission(results.all { it.granted })
        }.toObservable()

    /**
     * One Permission per name, in the order asked.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val subject = ReplaySubject.create<Permission>()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity().activityResultRegistry.register(
            "rx_permissions_" + counter.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            permissions.forEach { subject.onNext(Permission(result[it] == true)) }
            subject.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
        return subject
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
