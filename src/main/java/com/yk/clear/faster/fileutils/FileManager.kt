/*
 * Lists audio files found under external storage and deletes them, through one process-wide
 * instance. Each read of musics repeats the full tree walk, and delete asks the media scanner to
 * rescan a path only once the file is gone.
 */
package com.yk.clear.faster.fileutils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

class FileManager private constructor(private val context: Context) {

    /**
     * Walks external storage for audio files by extension; each read scans afresh.
     */
    val musics: MutableList<AudioBean>
        get() = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in AUDIO_EXTENSIONS }
            .map { AudioBean(it.name, it.absolutePath, it.length()) }
            .toMutableList()

    fun delete(bean: AudioBean): Boolean {
        // Returns false, and skips the scan, when the file is missing or cannot be removed.
        val deleted = File(bean.path).delete()
        if (deleted) {
            // Lets the media store drop the file too.
            MediaScannerConnection.scanFile(context, arrayOf(bean.path), null, null)
        }
        return deleted
    }

    companion object {
        private val AUDIO_EXTENSIONS = setOf("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac", "wma", "mid", "ape")

        @Volatile
        private var instance: FileManager? = null

        fun getInstance(context: Context): FileManager =
            instance ?: synchronized(this) {
                // Checked again under the lock, so two racing first calls build only one instance;
                // keeping the application context avoids holding an activity.
                instance ?: FileManager(context.applicationContext).also { instance = it }
            }
    }
}
