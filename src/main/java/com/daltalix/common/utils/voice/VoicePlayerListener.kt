/*
 * Receives voice playback events; pause and completion default to no-ops, so implementers may omit
 * them.
 */
package com.daltalix.common.utils.voice

interface VoicePlayerListener {
    fun onVoicePrepared(duration: Long)
    fun onVoicePlay()
    fun onVoiceStop()
    fun onVoicePause(){}
    fun onVoiceComplete(){}
    fun onVoiceError(msg: String)
    fun onVoicePlaying(current: Long)

}
