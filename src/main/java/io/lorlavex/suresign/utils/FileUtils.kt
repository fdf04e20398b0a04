/*
 * Moves image data into the app cache directory. It can write a bitmap as PNG, create a temp photo
 * file with a FileProvider Uri for camera capture, or copy a content Uri up to a size cap. Each
 * helper catches any exception and reports failure by returning null or false rather than
 * throwing.
 */
package io.lorlavex.suresign.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /**
     * Save a Bitmap (e.g. captured signature) to a temp file in the app cache dir.
     * Returns the File object on success, null on failure.
     */
    fun bitmapToFile(context: Context, bitmap: Bitmap, fileName: String): File? {
        return try {
            // Because the name is fixed, this overwrites any earlier file with the same name in
            // the cache.
            val tempFile = File(context.cacheDir, fileName)
            FileOutputStream(tempFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            tempFile
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Create a new image file in the app's private cache directory,
     * and return a FileProvider Uri for it (safe to pass to camera intents).
     */
    fun createImageCaptureFile(context: Context): Pair<File, Uri>? {
        return try {
            val cacheDir = context.cacheDir
            if (!cacheDir.exists()) cacheDir.mkdirs()
            val photoFile = File.createTempFile(
                Constants.PHOTO_FILE_PREFIX,
                ".jpg",
                cacheDir
            )
            // The authority is the package name plus the shared suffix. It must match a registered
            // provider; otherwise getUriForFile throws and the method returns null.
            val authority = context.packageName + Constants.FILE_PROVIDER_SUFFIX
            val photoUri = FileProvider.getUriForFile(
                context,
                authority,
                photoFile
            )
            Pair(photoFile, photoUri)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 20 MiB, which is 20,971,520 bytes.
     */
    private const val MAX_UPLOAD_BYTES = 20L * 1024 * 1024

    /**
     * Copy a gallery/content Uri to a File.
     *
     * Aborts mid-copy if the source exceeds [MAX_UPLOAD_BYTES] so we don't
     * stream an arbitrarily large gallery file into the cache directory.
     */
    fun copyUriToFile(context: Context, uri: Uri, destFile: File): Boolean {
        return try {
            // `use` closes the stream on both success, early-return, and exception.
            context.contentResolver.openInputStream(uri)?.use { src ->
                destFile.outputStream().use { dst ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        val read = src.read(buffer)
                        if (read < 0) break
                        total += read
                        // A source of exactly 20,971,520 bytes passes. One byte more returns false
                        // before that chunk is written, which leaves the bytes already copied in
                        // destFile.
                        if (total > MAX_UPLOAD_BYTES) {
                            return false
                        }
                        dst.write(buffer, 0, read)
                    }
                }
            } ?: return false
            true
        } catch (e: Exception) {
            false
        }
    }
}
