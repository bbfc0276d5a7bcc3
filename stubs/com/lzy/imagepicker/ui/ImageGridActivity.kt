// Stand-in for the third-party image picker (com.lzy.imagepicker), which no registry serves:
// an empty screen, so that PermissionHandler has a picker to start.
package com.lzy.imagepicker.ui

import android.app.Activity

/**
 * Empty here, unlike the library's image grid.
 */
class ImageGridActivity : Activity()
