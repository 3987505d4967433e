/*
 * Keeps one app-wide AppCore that owns the shared AppDoc and a SoundManager. create() builds it
 * and getInstance() reads it.
 */
package norsaria.driver.mobileapp.appmain

import norsaria.driver.mobileapp.manager.SoundManager

class AppCore private constructor() {
    val appDoc = AppDoc()
    private val soundManager = SoundManager()

    fun playSound(type: SoundManager.SOUND_TYPE) {
        soundManager.play(type)
    }

    companion object {
        private var instance: AppCore? = null

        /**
         * Returns null until create() has run; each create() call replaces the previous instance.
         */
        fun getInstance(): AppCore? = instance

        fun create() {
            instance = AppCore()
        }
    }
}
