package com.mo.kosaf.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.format.Formatter
import android.util.Log
import androidx.core.content.FileProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * App-wide helpers: network, sizes, images, the advertising id and the certificate folder on an
 * external SD card.
 */
object KosafUtil {
    private const val TAG = "XSFM:KosafUtil"

    /**
     * Reads the advertising id off the main thread (the Play services call refuses the main
     * thread) and logs it; without Play services only the failure is logged.
     */
    @JvmStatic
    fun getAdid(context: Context) {
        Thread {
            try {
                Log.d(TAG, "ADID :: " + AdvertisingIdClient.getAdvertisingIdInfo(context).id)
            } catch (e: Exception) {
                Log.e(TAG, "ADID   :: $e")
            }
        }.start()
    }

    /**
     * Whether the active network offers internet access.
     */
    @JvmStatic
    fun isAccessible(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun formatFileSize(context: Context, size: Long): String = Formatter.formatFileSize(context, size)

    /**
     * A GET connection to url, not yet connected; timeout is in seconds, for connect and for read.
     */
    @JvmStatic
    fun getConnectionInfo(url: URL, timeout: Int): HttpURLConnection {
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = timeout * 1000
        conn.readTimeout = timeout * 1000
        conn.useCaches = false
        conn.doInput = true
        return conn
    }

    /**
     * Saves the activity's screen as a PNG under the app's files folder kosaf/ and offers it to
     * the share chooser through the app's FileProvider.
     */
    @JvmStatic
    fun sendScreenShot(activity: Activity) {
        val view = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        val dir = File(activity.getExternalFilesDir(null), "kosaf")
        dir.mkdirs()
        val file = File(dir, "screenshot_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.mo.kosaf.provider", file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Whether a removable SD card holds certificates: a non-empty NPKI folder at its root.
     */
    @JvmStatic
    fun checkExternalSDCardCert(context: Context): Boolean {
        // The first folder is on the built-in storage; the others are on removable volumes.
        val dirs = context.getExternalFilesDirs(null)
        for (i in 1 until dirs.size) {
            val path = dirs[i]?.absolutePath ?: continue
            val root = if (path.contains("/Android/")) path.substring(0, path.indexOf("/Android/")) else path
            val certs = File(root, "NPKI").list()
            if (certs != null && certs.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun calculatePxByDp(context: Context, dp: Int): Float = dp * context.resources.displayMetrics.density

    /**
     * The clockwise rotation, in degrees, that the EXIF orientation of the image file asks for.
     */
    @JvmStatic
    fun exifOrientationToDegrees(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exif   :: $e")
            0
        }
    }

    /**
     * The bitmap turned by degrees; 0, or a failure to make the new bitmap, gives it back as it is.
     */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix()
        matrix.setRotate(degrees.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
        return try {
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated != bitmap) bitmap.recycle()
            rotated
        } catch (e: OutOfMemoryError) {
            bitmap
        }
    }
}
