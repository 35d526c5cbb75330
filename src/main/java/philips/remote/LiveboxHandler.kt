package philips.remote

import app.remote.RemoteControl

class LiveboxHandler(ip: String) : RemoteControl
