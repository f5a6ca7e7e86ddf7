/*
 * Robolectric tests of the download path against the stub server of StubServerTest: resuming from
 * a partial .temp file with a saved DownloadEntity row, resuming through a fresh DownloadManager,
 * finishing when the temp file is already whole, and the error codes for an unwritable folder and
 * a server error. setUp clears the manager singleton and the callshow folder so each test starts
 * without tasks or files. Recorder's latch lets a test wait until the download reports completion,
 * already-downloaded or error.
 */
package app.callshow.download

import android.os.Environment
import com.yk.clear.faster.StubServerTest
import com.yk.clear.faster.app.MyCKSApplication
import com.yk.clear.faster.util.MD5
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest : StubServerTest() {

    /** Records what a download reports; done on completion or error. */
    class Recorder : DownloadListener {
        /**
         * Counted down once by onAlreadyDownload, onCompleted or onError, so await returns on any
         * ending.
         */
        val done = CountDownLatch(1)
        /**
         * -1 until onStart records the task's completedSize at that moment; volatile because
         * callbacks may come from another thread.
         */
        @Volatile var startedAt = -1L
        /**
         * 0 until onError stores the code it was given.
         */
        @Volatile var error = 0
        override fun onAlreadyDownload() { done.countDown() }
        override fun onPrepare(task: DownloadTask) {}
        override fun onStart(task: DownloadTask) { startedAt = task.completedSize }
        override fun onDownloading(task: DownloadTask) {}
        override fun onCompleted(task: DownloadTask) { done.countDown() }
        override fun onPause(task: DownloadTask) {}
        override fun onError(task: DownloadTask, error: Int) { this.error = error; done.countDown() }
        override fun onCancel(task: DownloadTask) {}
    }

    @Before
    fun setUp() {
        // Drops the shared DownloadManager so a task from an earlier test can't be reused.
        DownloadManager.instance = null
        // Removes the callshow folder the tests write into, so no temp or finished file is left
        // from another test.
        File(Environment.getExternalStorageDirectory(), "callshow").deleteRecursively()
    }

    @Test
    fun resumesFromTempFileAndSavedRow() {
        val url = "http://127.0.0.1:8726/ring/audio/310301002.aac"
        // The whole file from the stub server, the reference for the final comparison.
        val full = URL(url).readBytes()
        val task = CallShowFiles.buildTask(url)
        val part = 5000L
        File(task.saveDirPath).mkdirs()
        // Writes the first 5000 bytes as the task's .temp file in its save folder, the partial
        // data the download resumes from.
        File(task.saveDirPath + task.fileName + ".temp").writeBytes(full.copyOf(part.toInt()))
        // A row under the task's id with full.size, part, the url, folder and file name, and
        // status 6.
        val row = DownloadEntity(task.downloadId, full.size.toLong(), part, url, task.saveDirPath, task.fileName, 6)
        DownloadDao(MyCKSApplication.CONTEXT).update(row)

        // createFromEntity must rebuild the same id, folder and done size that buildTask and the
        // row give.
        val fromRow = DownloadTask.createFromEntity(row)
        assertEquals(task.downloadId, fromRow.downloadId)
        assertEquals(task.saveDirPath, fromRow.saveDirPath)
        assertEquals(part, fromRow.completedSize)

        val recorder = Recorder()
        CallShowFiles.download(url, recorder)
        // The test blocks on the latch for up to 10 seconds for the download to end.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))

        // started from the saved offset, asked for the rest with Range, and joined it to the temp data
        assertEquals(part, recorder.startedAt)
        // Equal bytes prove the temp part and the fetched rest were joined in order.
        assertArrayEquals(full, File(CallShowFiles.getFilePath(url)).readBytes())
        val saved = DownloadDao(MyCKSApplication.CONTEXT).getById(task.downloadId)
        // The row ends with status 5 and completedSize equal to the whole length.
        assertEquals(5, saved.downloadStatus)
        assertEquals(full.size.toLong(), saved.completedSize)
    }

    /** Saves the first 1/[div] of url's file as its temp file, with a row of status 6; returns the whole file. */
    private fun saveTemp(url: String, div: Int): ByteArray {
        // Only the first full.size / div bytes go into the temp file: div 1 saves all of it, div 2
        // half, so 10001 bytes give 5000.
        val full = URL(url).readBytes()
        val task = CallShowFiles.buildTask(url)
        File(task.saveDirPath).mkdirs()
        File(task.saveDirPath + task.fileName + ".temp").writeBytes(full.copyOf(full.size / div))
        // The saved done size uses the same division, as a Long, so it matches the temp file
        // length.
        DownloadDao(MyCKSApplication.CONTEXT).update(DownloadEntity(task.downloadId, full.size.toLong(),
            full.size / div.toLong(), url, task.saveDirPath, task.fileName, 6))
        return full
    }

    @Test
    fun resumeAfterRestartRunsTheSavedRow() {
        val url = "http://127.0.0.1:8726/ring/audio/310301002.aac"
        val full = saveTemp(url, 2)
        // a new manager, as after a restart, holds no task, so resume runs the saved row
        val m = DownloadManager.createInstance(MyCKSApplication.CONTEXT)
        // The id comes from buildTask because resume takes an id, not the url.
        val id = CallShowFiles.buildTask(url).downloadId
        m.resume(id)
        // Waits on the job resume started for this id, up to 10 seconds; !! fails the test if
        // resume started none.
        m.futures[id]!!.get(10, TimeUnit.SECONDS)
        assertArrayEquals(full, File(CallShowFiles.getFilePath(url)).readBytes())
    }

    @Test
    fun wholeTempFileWithSavedRowEndsAsTheRingFile() {
        val url = "http://127.0.0.1:8726/ring/audio/310301002.aac"
        // With div 1 the temp file already holds every byte; the test only checks the final file
        // matches.
        val full = saveTemp(url, 1)
        val recorder = Recorder()
        CallShowFiles.download(url, recorder)
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        assertArrayEquals(full, File(CallShowFiles.getFilePath(url)).readBytes())
    }

    @Test
    fun unwritableDirectoryWithoutRowReportsError() {
        // a file named callshow keeps the ring folder from being made
        File(Environment.getExternalStorageDirectory(), "callshow").apply { parentFile!!.mkdirs() }.writeText("")
        val task = CallShowFiles.buildTask("http://127.0.0.1:8726/ring/audio/310301002.aac")
        task.dao = DownloadDao(MyCKSApplication.CONTEXT)
        val recorder = Recorder()
        task.addListener(recorder)
        // run is called on the test thread, so onError has fired by the time it returns and no
        // latch is needed.
        task.run()
        // The unwritable folder must give error code -1.
        assertEquals(-1, recorder.error)
    }

    @Test
    fun serverErrorEndsInErrorAndSavedStatus4() {
        // A path the stub server answers with an error.
        val url = "http://127.0.0.1:8726/ring/audio/999999.aac"
        val recorder = Recorder()
        CallShowFiles.download(url, recorder)
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))

        assertEquals(-2, recorder.error)
        // The row is looked up under the MD5 of url plus a fixed suffix.
        val saved = DownloadDao(MyCKSApplication.CONTEXT).getById(MD5.md5(url + "com.jp.scan.oneclock"))
        assertEquals(4, saved.downloadStatus)
        // A failed download must not count as downloaded.
        assertFalse(CallShowFiles.isDownloaded(url))
    }
}
