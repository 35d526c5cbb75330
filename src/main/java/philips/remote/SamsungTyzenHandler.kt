package philips.remote

import app.remote.RemoteControl

class SamsungTyzenHandler(ip: String) : RemoteControl
