/*
 * Activity base with vararg wrappers over the platform permission check and request calls.
 */
package com.vallelia.common.base

import android.app.Activity
import android.content.pm.PackageManager

open class BaseCoreActivity : Activity() {

    /**
     * True only when every permission is granted; an empty list gives true.
     */
    fun checkSelfPermission(vararg permissions: String): Boolean =
        permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(requestCode: Int, vararg permissions: String) {
        requestPermissions(permissions, requestCode)
    }
}
