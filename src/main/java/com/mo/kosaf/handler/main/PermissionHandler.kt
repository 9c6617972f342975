/*
 * Acts on permission-granted messages for the main screen, each one launching a screen. For the
 * camera it creates an empty .jpg under the app's external files folder and passes it to the
 * capture app as a FileProvider content Uri. It also stores the file and Uri on the activity so
 * the result for request 8210 can be read. The two certificate cases start their screens only
 * while the activity's isBusy is false, and they clear isBusy if the launch throws.
 */
package com.mo.kosaf.handler.main

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.ui.external.CertificateManageActivity
import com.mo.kosaf.ui.external.ImportCertificateActivity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 권한 확인을 하기 위한 핸들러 클래스
 */
internal class PermissionHandler (private val activity: MainActivity) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        when(msg.what){
            MainActivity.CAMERA_PERMISSION_OK -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                //cameraTempFile 정의 한다.
                activity.cameraTempFile = null
                try {
                    // If no installed app can handle image capture, nothing is launched and no
                    // message is shown.
                    if(null != intent.resolveActivity(activity.packageManager)){
                        activity.cameraTempFile = createImageFileForPermissionTest()
                        //지정된 파일명 및 저정 위치로 uri 생성시에는 FileProvider 를 사용하도록한다.
                        val cameraPath: Uri = FileProvider.getUriForFile(activity.applicationContext, "com.mo.kosaf.provider", activity.cameraTempFile!!)
                        activity.filePathUri = cameraPath
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPath)
                        // These grants let the capture app write the photo through the content
                        // Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                        activity.startActivityForResult(intent, 8210)
                    }
                } catch (ex: Exception) {
                    Log.e("XSFM:Permission", "File Error")
                    ex.printStackTrace()
                    activity.runOnUiThread {
                        val toast = Toast.makeText(activity, "임시 파일 관련 오류로 정상 처리 하지 못하였습니다.", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }
            }
            MainActivity.CERT_IMPORT_PERMISSION_OK ->{
                // This case only reads isBusy and never sets it to true.
                if( !activity!!.isBusy){
                    try {
                        val intent = Intent(activity, ImportCertificateActivity::class.java)
                        activity.startActivityForResult(intent, ImportCertificateActivity.mImportCertificateID)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activity!!.isBusy = false
                    }
                }
            }
            MainActivity.CERT_LIST_PERMISSION_OK ->{
                if( !activity!!.isBusy){
                    try {
                        val intent = Intent(activity, CertificateManageActivity::class.java)
                        // Started without a request code, so no result comes back to the activity.
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activity!!.isBusy = false
                    }
                }
            }
        }
    }

    /**
     * Names the file as prefix acme_HHmmss_ plus the random part and .jpg suffix that
     * createTempFile adds, for example acme_143005_…jpg in <external files>/kosaf/. A null
     * external directory throws at the !!, and the caller catches that.
     */
    @Throws(IOException::class)
    private fun createImageFileForPermissionTest(): File {
        // Create an image file name
        val timestamp: String = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "acme" + "_" + timestamp + "_"
        val storageDir: File = activity.getExternalFilesDir(null)!!
        val storageDirPath = storageDir.absolutePath + "/kosaf/"
        val dir = File(storageDirPath)
        if (!dir.exists()) dir.mkdirs()

        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            dir /* directory */
        )
    }

    companion object{
        private const val TAG: String = "XSFM:Permission"
    }
}
