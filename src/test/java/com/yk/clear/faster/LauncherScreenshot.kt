/*
 * Renders the launcher's first screen to a PNG. It makes sure a server answers on port 8726,
 * builds MainActivity and idles the main looper so queued UI work lands. It then draws the
 * window's decor view into a bitmap and paints each showing dialog over it, centred on a dimmed
 * backdrop, before writing the file.
 */
package com.yk.clear.faster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.yk.clear.faster.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Socket

/**
 * Not a test: the README's start command. Starts the launcher under Robolectric, with the stub
 * server up (started here unless one already listens), and writes its first screen to the file
 * named by -Dscreenshot (target/launcher.png by default).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherScreenshot {

    @Test
    fun writeFirstScreen() {
        // A server already listening on the port is reused and left running; only a server started
        // here is stopped in the finally block.
        val server = if (listening(8726)) null else StubServer.start(8726)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                val view = dialog.window!!.decorView
                // Half-transparent black over everything drawn so far, so a dialog stands out as
                // it would on a device; with two dialogs, the first is dimmed again under the
                // second.
                canvas.drawARGB(0x80, 0, 0, 0)
                canvas.save()
                canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            val file = File(System.getProperty("screenshot") ?: "target/launcher.png").absoluteFile
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot written to $file")
        } finally {
            server?.stop()
        }
    }

    private fun listening(port: Int) = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: IOException) {
        false
    }
}
