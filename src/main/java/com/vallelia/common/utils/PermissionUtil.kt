/*
 * Chooses permission names for storage, partial media selection, audio and camera by SDK level,
 * and checks permissions against a recorded list.
 */
package com.vallelia.common.utils

import android.Manifest
import android.os.Build

object PermissionUtil {

    fun getStoragePermission(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    fun getStoreSelectPermission(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        } else {
            // Empty below SDK 34, where partial media selection does not exist.
            arrayOf()
        }

    fun getAudioPermission(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    fun getCameraPermission(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    /**
     * True when any of permissions appears in requestedList; an empty array gives false.
     */
    fun isDeniedExists(permissions: Array<String>, requestedList: List<String>): Boolean =
        permissions.any { it in requestedList }
}
