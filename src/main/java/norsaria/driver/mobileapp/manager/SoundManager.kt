/*
 * Plays short beeps through one ToneGenerator on the notification stream at maximum volume.
 */
package norsaria.driver.mobileapp.manager

import android.media.AudioManager
import android.media.ToneGenerator

class SoundManager {
    enum class SOUND_TYPE(val tone: Int) {
        Counting(ToneGenerator.TONE_PROP_BEEP)
    }

    private val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)

    fun play(type: SOUND_TYPE) {
        // The duration is in milliseconds, so each beep lasts 150 ms.
        toneGenerator.startTone(type.tone, 150)
    }
}
