package com.yk.clear.faster

import android.os.Looper
import com.cleaner.core.common.config.PrivacyState
import com.yk.clear.faster.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * For tests of the app against the stub server: it listens on the base URLs' port during each
 * test, and the agreement and the first start's storage request are already behind.
 */
abstract class StubServerTest {

    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(8726)
        PrivacyState.INSTANCE.setAgreed(true)
        MmkvUtil.set("storage_asked", true)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Idles the main looper until condition holds, while the app's HTTP calls run on other threads. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
