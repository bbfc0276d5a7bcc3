/*
 * Robolectric tests of PermissionHandler on a BaseCoreActivity: each test triggers a request,
 * answers the dialogs shown, grants permissions through the shadow application, and checks the
 * resulting permission request, picker launch or settings intent.
 */
package com.vallelia.life.util

import android.Manifest.permission.*
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.lzy.imagepicker.ui.ImageGridActivity
import com.vallelia.common.base.BaseCoreActivity
import com.vallelia.life.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionHandlerTest {

    private val activity = Robolectric.buildActivity(BaseCoreActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)
    private val handler = PermissionHandler(activity)

    private fun grant(permission: String) = shadowOf(activity.application).grantPermissions(permission)

    /**
     * Checks the latest dialog's text before clicking, then idles the main looper so that work
     * posted by the click runs before the next assertion.
     */
    private fun click(message: Int, button: Int = BUTTON_POSITIVE) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(message), shadowOf(dialog).message)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next activity started for result and checks its class and request code;
     * ImageGridActivity is the default picker.
     */
    private fun assertPicker(code: Int, page: Class<*> = ImageGridActivity::class.java) {
        val started = shadow.nextStartedActivityForResult
        assertEquals(page.name, started.intent.component!!.className)
        assertEquals(code, started.requestCode)
    }

    private fun assertRequested(code: Int, permission: String) {
        assertEquals(code, shadow.lastRequestedPermission.requestCode)
        assertArrayEquals(arrayOf(permission), shadow.lastRequestedPermission.requestedPermissions)
    }

    /**
     * A settings redirect must not also fire a permission request; NEW_TASK is required when
     * starting an activity from a non-Activity context such as the application.
     */
    private fun assertSettings(context: ContextWrapper) {
        assertNull(shadow.lastRequestedPermission)
        val intent = shadowOf(context).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.action)
        assertEquals(Uri.parse("package:com.vallelia.life"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun storageRequestAsksWithCodeThenOpensPickerOnceGranted() {
        // Cancelling the first dialog must request nothing; confirming the second requests
        // READ_MEDIA_IMAGES with code 5, and once that is granted the picker opens directly with
        // the same code.
        handler.requestStoragePermission(5)
        click(R.string.permission_storage, BUTTON_NEGATIVE)
        assertNull(shadow.lastRequestedPermission)
        handler.requestStoragePermission(5)
        click(R.string.permission_storage)
        assertRequested(5, READ_MEDIA_IMAGES)
        grant(READ_MEDIA_IMAGES)
        handler.requestStoragePermission(5)
        assertPicker(5)
    }

    @Test
    fun twoCodeStorageRequestAsksWithCodeAndOpensPickerWithActivityCode() {
        // The first code goes with the permission request and the second with the picker launch.
        handler.requestStoragePermission(1, 2)
        click(R.string.permission_storage)
        assertRequested(1, READ_MEDIA_IMAGES)
        grant(READ_MEDIA_IMAGES)
        handler.requestStoragePermission(1, 2)
        assertPicker(2)
    }

    @Test
    fun checkOpenChooserRecordsRefusalSoTheNextRequestOpensSettings() {
        // Called without permission, checkOpenChooser records a refusal, so confirming the storage
        // dialog leads to the denial dialog and then to app settings instead of a request.
        handler.checkOpenChooser(7)
        handler.requestStoragePermission(7)
        click(R.string.permission_storage)
        click(R.string.permission_denied)
        assertSettings(activity)
        grant(READ_MEDIA_VISUAL_USER_SELECTED)
        handler.checkOpenChooser(7)
        assertPicker(7)
    }

    @Test
    fun partialMediaAccessOpensImagePageInsteadOfStockPicker() {
        // With only partial access granted, no dialog appears and the custom imagePage is started
        // with code 3.
        handler.imagePage = BaseCoreActivity::class.java
        grant(READ_MEDIA_VISUAL_USER_SELECTED)
        handler.requestStoragePermission(3)
        assertPicker(3, BaseCoreActivity::class.java)
    }

    @Test
    fun audioAndCameraRequestsAskWithCodeThenRunSuccessOnceGranted() {
        var ran = 0
        handler.requestAudioPermission(3) { ran++ }
        // The audio prompt reuses the storage message.
        click(R.string.permission_storage)
        assertRequested(3, RECORD_AUDIO)
        handler.requestCamera(8) { ran++ }
        click(R.string.permission_camera)
        assertRequested(8, CAMERA)
        // Success callbacks wait for a grant; afterwards both run at once without any dialog.
        assertEquals(0, ran)
        grant(RECORD_AUDIO)
        grant(CAMERA)
        handler.requestAudioPermission(3) { ran++ }
        handler.requestCamera(8) { ran++ }
        assertEquals(2, ran)
    }

    @Test
    fun recordedRefusalSendsCameraRequestToSettings() {
        // A refusal recorded up front makes the confirmed camera prompt open settings instead of
        // asking again.
        handler.addFailedPermission(arrayOf(CAMERA))
        handler.requestCamera(8) {}
        click(R.string.permission_camera)
        click(R.string.permission_denied)
        assertSettings(activity)
    }

    @Test
    fun toAppSettingOpensThisAppsDetailsFromTheApplicationContext() {
        PermissionHandler.toAppSetting(activity.application)
        assertSettings(activity.application)
    }
}
