package com.yk.clear.faster.ui.ring

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cleaner.core.common.config.PrivacyState
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yk.clear.faster.R
import com.yk.clear.faster.ui.main.MainActivity
import com.yk.clear.faster.util.MmkvUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScratchRingTest {
    @Test
    fun t() {
        val server = StubServer.start(8726)
        PrivacyState.INSTANCE.setAgreed(true)
        MmkvUtil.set("storage_asked", true)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rcv_video_ring)
        while ((list.adapter?.itemCount ?: 0) == 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val r = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        println("SCR size ${r.width}x${r.height} state ${r.state} list ${list.width}x${list.height}")
        println("SCR auto " + r.autoLoadMore())
        for (i in 0 until 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(100)
            println("SCR $i state ${r.state} items ${list.adapter?.itemCount}")
        }
        server.stop()
    }
}
