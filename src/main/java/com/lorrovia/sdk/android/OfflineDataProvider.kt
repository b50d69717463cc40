/*
 * Persists strings as files under the app's internal files directory, each addressed by a bare
 * file name. updateFile deletes the old file and then calls create. read rebuilds the content line
 * by line. isFilePresent and deleteFile give existence checks and removal for the same paths.
 */
package com.lorrovia.sdk.android

import android.content.Context

import com.lorrovia.sdk.android.common.logD

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

internal class OfflineDataProvider(private val context: Context) {
    private fun getFile(fileName: String): File {
        return File(context.filesDir.toString() + File.separator + fileName)
    }

    /**
     * FileOutputStream truncates an existing file, so the content is replaced. A null jsonString
     * still leaves an empty file and returns true. Any IOException returns false.
     */
    fun create(fileName: String, jsonString: String?): Boolean {
        var fileOutputStream: FileOutputStream? = null
        return try {
            fileOutputStream = FileOutputStream(getFile(fileName))
            jsonString?.let { fileOutputStream.write(it.toByteArray()) }
            true

        } catch (e: IOException) {
            false
        } finally {
            fileOutputStream?.close()
        }
    }

    fun updateFile(fileName: String, jsonString: String?) {
        // deleteRecursively also removes a directory of the same name, so the path can be opened
        // as a file afterwards.
        getFile(fileName).deleteRecursively()
        if (create(fileName, jsonString))
            logD("Data successfully stored in local file: $fileName")
        else
            logD("Error in saving countries to local file: $fileName")
    }

    @Throws(IOException::class)
    fun read(fileName: String): String? {
        var fileInputStream: FileInputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null

        return try {
            fileInputStream = FileInputStream(getFile(fileName))

            inputStreamReader = InputStreamReader(fileInputStream)
            bufferedReader = BufferedReader(inputStreamReader)

            val stringBuilder = StringBuilder()
            var text: String? = null
            // The lambda assigns and returns the line in one condition. readLine strips line
            // terminators, so "a\nb" is read back as "ab".
            while ({ text = bufferedReader.readLine(); text }() != null) {
                stringBuilder.append(text)
            }

            return stringBuilder.toString()

        } catch (e: IOException) {
            // A missing file raises FileNotFoundException, which is an IOException, so read
            // returns null instead of throwing.
            null

        } finally {
            fileInputStream?.close()
            inputStreamReader?.close()
            bufferedReader?.close()
        }
    }

    /**
     * A file that is already absent counts as successfully deleted.
     */
    fun deleteFile(fileName: String): Boolean {
        return if (isFilePresent(fileName)) {
            getFile(fileName).deleteRecursively()
        } else
            true
    }

    fun isFilePresent(fileName: String): Boolean = getFile(fileName).exists()
}
