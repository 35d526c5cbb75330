package philips.remote

import app.remote.RemoteControl

/**
 * The remote while no TV is chosen: every key keeps the empty default and sends nothing.
 */
class DefaultHandler : RemoteControl
