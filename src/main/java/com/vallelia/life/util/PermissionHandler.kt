/*
 * Gates image picking, audio and camera use behind runtime permissions for a hosting
 * BaseCoreActivity. Each request method checks a permission set from PermissionUtil and proceeds
 * at once when it is granted, by launching the picker activity or invoking the success callback.
 * Otherwise it shows DialogHelper's permission dialog, whose confirm action either sends the user
 * to the app's system settings or asks the activity to request the permissions. That choice comes
 * from PermissionUtil.isDeniedExists over the list kept in SPHelper, which addFailedPermission
 * fills. The picker target can be swapped through imagePage.
 */
package com.vallelia.life.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.vallelia.common.base.BaseCoreActivity
import com.vallelia.common.utils.PermissionUtil
import com.vallelia.life.VeryFitApp
import com.lzy.imagepicker.ui.ImageGridActivity

class PermissionHandler(private val context: BaseCoreActivity) {


    /**
     * Activity class that openChooser launches instead of ImageGridActivity when non-null; set it
     * before calling a request method.
     */
    var imagePage: Class<*>? = null



    /**
     * The single code serves both as the permission request code and as the request code for
     * launching the picker.
     */
    fun requestStoragePermission(code:Int) {
        if (context.checkSelfPermission(*PermissionUtil.getStoragePermission())){
            openChooser(code)
        } else {
            // Fall back to the selected-media permissions when they exist and are granted
            if (PermissionUtil.getStoreSelectPermission().isNotEmpty()
                && context.checkSelfPermission(*PermissionUtil.getStoreSelectPermission())
            ) {
                openChooser(code)
                return
            }
            DialogHelper.showPermissionDialog(
                context,
                4
            ) {
                // When isDeniedExists matches the storage set against the stored request list, the
                // user is sent towards settings; otherwise the system prompt is asked for again.
                if (PermissionUtil.isDeniedExists(
                        PermissionUtil.getStoragePermission(),
                        SPHelper.getHasRequestPermissionList()
                    )
                ) {
                    goIntentSetting()
                } else {
                    context.requestPermissions(
                        code,
                        *PermissionUtil.getStoragePermission()
                    )
                }
            }
        }
    }
    /**
     * Same flow as the single-code overload, but the picker is launched with activityCode while
     * the permission request uses code, so the two results arrive with distinct codes.
     */
    fun requestStoragePermission(code:Int,activityCode:Int) {
        if (context.checkSelfPermission(*PermissionUtil.getStoragePermission())){
            openChooser(activityCode)
        } else {
            // Fall back to the selected-media permissions when they exist and are granted
            if (PermissionUtil.getStoreSelectPermission().isNotEmpty()
                && context.checkSelfPermission(*PermissionUtil.getStoreSelectPermission())
            ) {
                openChooser(activityCode)
                return
            }
            DialogHelper.showPermissionDialog(
                context,
                4
            ) {
                if (PermissionUtil.isDeniedExists(
                        PermissionUtil.getStoragePermission(),
                        SPHelper.getHasRequestPermissionList()
                    )
                ) {
                    goIntentSetting()
                } else {
                    context.requestPermissions(
                        code,
                        *PermissionUtil.getStoragePermission()
                    )
                }
            }
        }
    }
    fun requestAudioPermission(code:Int,success:()->Unit){
        if (context.checkSelfPermission(*PermissionUtil.getAudioPermission())){
            // success runs only on this already-granted path; after a new grant through
            // requestPermissions it is not invoked here, so the caller must react to the
            // permission result itself.
            success.invoke()
        }else{
            DialogHelper.showPermissionDialog(context,4){
                if (PermissionUtil.isDeniedExists(
                        PermissionUtil.getAudioPermission(),
                        SPHelper.getHasRequestPermissionList()
                    )
                ) {
                    goIntentSetting()
                } else {
                    context.requestPermissions(
                        code,
                        *PermissionUtil.getAudioPermission()
                    )
                }
            }
        }
    }
    fun requestCamera(code: Int,success:()->Unit){
        if (context.checkSelfPermission(*PermissionUtil.getCameraPermission())) {
            success.invoke()
        } else {
            DialogHelper.showPermissionDialog(context, 3) {
                if (PermissionUtil.isDeniedExists(
                        PermissionUtil.getCameraPermission(),
                        SPHelper.getHasRequestPermissionList()
                    )
                ) {
                    goIntentSetting()
                } else {
                    context.requestPermissions(
                        code,
                        *PermissionUtil.getCameraPermission()
                    )
                }
            }
        }
    }



    /**
     * Handles the state after a storage request: the picker opens only when selected-media
     * permissions exist and are granted; otherwise the full storage set is recorded, which feeds
     * the isDeniedExists check on the next request.
     */
    fun checkOpenChooser(code: Int) {
        if (PermissionUtil.getStoreSelectPermission().isNotEmpty()) {
            if (context.checkSelfPermission(*PermissionUtil.getStoreSelectPermission())) {
                openChooser(code)
            } else {
                addFailedPermission(PermissionUtil.getStoragePermission())
            }
        } else {
            addFailedPermission(PermissionUtil.getStoragePermission())
        }
    }


    /**
     * Adds every name to SPHelper's stored request list, one call per permission.
     */
    fun addFailedPermission(permissions: Array<String>) {
        permissions.forEach {
            SPHelper.addHasRequestPermissionList(it)
        }
    }

    private fun openChooser(requestCode: Int) {
        if (imagePage != null) {
            context.startActivityForResult(
                Intent(context, imagePage!!),
                requestCode
            )
        } else {
            context.startActivityForResult(
                Intent(context, ImageGridActivity::class.java),
                requestCode
            )
        }
    }

    /**
     * Shows DialogHelper's no-permission dialog first; settings open only from its confirm action.
     */
    private fun goIntentSetting() {
        DialogHelper.showNoPermission(context) {
            toAppSetting(context)
        }
    }
    companion object{
        /**
         * Targets the package name from VeryFitApp, not from the given context;
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
         */
        fun toAppSetting(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:" + VeryFitApp.getApp().packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
