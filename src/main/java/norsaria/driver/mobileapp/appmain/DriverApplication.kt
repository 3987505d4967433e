/*
 * Hilt application class whose onCreate builds the AppCore singleton after super.onCreate() runs.
 */
package norsaria.driver.mobileapp.appmain

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class DriverApplication : Hilt_DriverApplication() {
    override fun onCreate() {
        super.onCreate()
        AppCore.create()
    }
}
