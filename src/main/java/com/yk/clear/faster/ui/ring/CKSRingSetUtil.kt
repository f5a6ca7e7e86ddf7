/*
 * Sets an audio file as the phone's default ringtone through MediaStore and RingtoneManager.
 * setDefaultRing resolves the path, looks for an audio row whose DATA matches it exactly, and
 * either builds a URI from that row's _ID or inserts a new row. Success goes to Listener, and
 * every failure branch shows the same failure toast.
 */
package com.yk.clear.faster.ui.ring

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import app.callshow.download.CallShowFiles
import com.yk.clear.faster.util.EQLLogUtils

object CKSRingSetUtil {

    interface Listener {
        fun onSuccess()
    }

    /**
     * Makes the file at path the default phone ringtone. It reuses the file's MediaStore row if
     * one exists, otherwise it inserts one. The listener fires only after the ringtone is set; a
     * failure shows the failure toast instead.
     */
    fun setDefaultRing(
        activity: Activity?,
        path: String?,
        title: String?,
        author: String?,
        listener: Listener?
    ) {
        // Declared outside try so that finally can close it whichever branch runs or throws.
        var cursor: Cursor? = null
        try {

            val filePath =
                CallShowFiles.getFilePath(path)

            val contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(filePath)
            // A null activity throws here, and the catch then skips its toast, so the call ends
            // with no message and no callback.
            cursor = activity!!.contentResolver.query(
                contentUriForPath,
                arrayOf(""+MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ",
                arrayOf<String>(filePath),
                null
            )
            // Only the first matching row is used; a null cursor or no match falls through to
            // inserting a new row.
            if (cursor != null && cursor.moveToFirst()) {
                // The row's _ID is appended to the table URI, so an _ID of 42 gives that content
                // URI followed by /42.
                val uri = Uri.withAppendedPath(
                    contentUriForPath,
                    "" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                )
                EQLLogUtils.e("ring uri 111$uri")
                if(uri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE, uri
                    )
                    listener?.onSuccess()
                }
            } else {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, filePath)
                values.put(MediaStore.MediaColumns.TITLE, title)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.Media.ARTIST, author)
                // The new row is flagged as a ringtone and as music, but not as a notification or
                // alarm sound.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, true)
                if(activity.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                // insert returns the new row's URI, or null when the provider did not add the row.
                val uri = activity.contentResolver.insert(contentUriForPath, values)
                EQLLogUtils.e("ring uri 222$uri")
                if(uri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE, uri
                    )
                    listener?.onSuccess()
                }
            }
        } catch (e: Exception) {
            // e.g. a media store that refuses the _data path, or no right to write settings
            activity?.let { Toast.makeText(it, "设置铃声失败！", Toast.LENGTH_SHORT).show() }
        } finally {
            // Runs after either branch and after any exception, so the cursor is always released.
            cursor?.close()
        }
    }
}
