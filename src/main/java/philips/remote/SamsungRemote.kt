/*
 * Maps every RemoteControl button to a KEY_ name and leaves the sending to sendKey, which each
 * subclass implements for its own protocol. A subclass overrides a button where its TV uses
 * another name, as SamsungTyzenHandler does for power and SamsungOsHandler for home.
 */
package philips.remote

import app.remote.RemoteControl

/**
 * The key names Samsung's remote protocols share; each Samsung handler says how a key reaches its
 * TV.
 */
abstract class SamsungRemote : RemoteControl {

    /**
     * Runs on whatever thread called the button method. How and when the key leaves, and whether
     * it is dropped before a connection exists, is each subclass's rule.
     */
    protected abstract fun sendKey(key: String)

    /**
     * Sends KEY_POWEROFF unless a subclass overrides it.
     */
    override fun power() = sendKey("KEY_POWEROFF")
    override fun source() = sendKey("KEY_SOURCE")
    override fun home() = sendKey("KEY_HOME")
    override fun info() = sendKey("KEY_INFO")
    override fun exit() = sendKey("KEY_EXIT")
    override fun options() = sendKey("KEY_MENU")
    override fun back() = sendKey("KEY_RETURN")
    override fun up() = sendKey("KEY_UP")
    override fun down() = sendKey("KEY_DOWN")
    override fun left() = sendKey("KEY_LEFT")
    override fun right() = sendKey("KEY_RIGHT")
    override fun ok() = sendKey("KEY_ENTER")
    override fun digit0() = sendKey("KEY_0")
    override fun digit1() = sendKey("KEY_1")
    override fun digit2() = sendKey("KEY_2")
    override fun digit3() = sendKey("KEY_3")
    override fun digit4() = sendKey("KEY_4")
    override fun digit5() = sendKey("KEY_5")
    override fun digit6() = sendKey("KEY_6")
    override fun digit7() = sendKey("KEY_7")
    override fun digit8() = sendKey("KEY_8")
    override fun digit9() = sendKey("KEY_9")
    override fun volumeUp() = sendKey("KEY_VOLUP")
    override fun volumeDown() = sendKey("KEY_VOLDOWN")
    override fun mute() = sendKey("KEY_MUTE")
    override fun channelUp() = sendKey("KEY_CHUP")
    override fun channelDown() = sendKey("KEY_CHDOWN")
    override fun record() = sendKey("KEY_REC")
    override fun red() = sendKey("KEY_RED")
    override fun green() = sendKey("KEY_GREEN")
    override fun yellow() = sendKey("KEY_YELLOW")
    /** Samsung names its blue key cyan. */
    override fun blue() = sendKey("KEY_CYAN")
    override fun rewind() = sendKey("KEY_REWIND")
    override fun play() = sendKey("KEY_PLAY")
    override fun pause() = sendKey("KEY_PAUSE")
    override fun stop() = sendKey("KEY_STOP")
    override fun forward() = sendKey("KEY_FF")
}
