package philips.remote

import android.content.Context
import app.remote.RemoteControl

class SamsungOsHandler(context: Context, ip: String) : RemoteControl
