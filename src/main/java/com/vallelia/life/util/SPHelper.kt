/*
 * Persists the set of permission names already recorded as requested, in the private "sp"
 * preferences.
 */
package com.vallelia.life.util

import android.content.Context
import com.vallelia.life.VeryFitApp

object SPHelper {

    private const val HAS_REQUEST_PERMISSION = "has_request_permission"

    private val sp get() = VeryFitApp.getApp().getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun getHasRequestPermissionList(): List<String> =
        sp.getStringSet(HAS_REQUEST_PERMISSION, null).orEmpty().toList()

    fun addHasRequestPermissionList(permission: String) {
        // plus builds a new set instead of editing the stored one, so adding a duplicate changes
        // nothing.
        val requested = sp.getStringSet(HAS_REQUEST_PERMISSION, null).orEmpty()
        sp.edit().putStringSet(HAS_REQUEST_PERMISSION, requested + permission).apply()
    }
}
