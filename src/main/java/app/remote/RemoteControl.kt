/*
 * Every brand handler implements this interface and overrides only the keys its protocol supports.
 * The screen calls the same methods on any handler, so a key a handler lacks does nothing and
 * raises no error.
 */
package app.remote

/**
 * The keys of the remote screen. Each has an empty default, so a remote without that key ignores
 * the press.
 */
interface RemoteControl {
    fun exit() {}
    fun info() {}
    fun options() {}
    fun back() {}
    fun up() {}
    fun left() {}
    fun ok() {}
    fun right() {}
    fun down() {}
    fun red() {}
    fun green() {}
    fun yellow() {}
    fun blue() {}
    fun channelUp() {}
    fun channelDown() {}
    fun volumeUp() {}
    fun volumeDown() {}
    fun mute() {}
    fun home() {}
    fun smart() {}
    fun source() {}
    fun record() {}
    fun play() {}
    fun pause() {}
    fun stop() {}
    fun power() {}
    fun rewind() {}
    fun forward() {}
    fun digit0() {}
    fun digit1() {}
    fun digit2() {}
    fun digit3() {}
    fun digit4() {}
    fun digit5() {}
    fun digit6() {}
    fun digit7() {}
    fun digit8() {}
    fun digit9() {}
}
