package philips.remote

import app.remote.RemoteControl

class SamsungTransitionHandler(ip: String) : RemoteControl
