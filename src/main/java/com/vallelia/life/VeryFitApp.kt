/*
 * Keeps the running Application in a static field; getApp() throws until onCreate sets it.
 */
package com.vallelia.life

import android.app.Application

class VeryFitApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: VeryFitApp

        fun getApp(): VeryFitApp = app
    }
}
