package philips.remote

import app.remote.RemoteControl

class PanasonicHandler(ip: String) : RemoteControl {
    fun onDialogDismissed() {}
}
