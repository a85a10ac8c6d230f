package com.drarador.ir.screens

import android.media.AudioManager
import android.media.ToneGenerator

/**
 * A short confirmation tone once a chat message has gone out.
 */
fun playSendSound() {
    val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
    tone.startTone(ToneGenerator.TONE_PROP_ACK, 150)
}
