package philips.remote

import android.content.Context
import app.remote.RemoteControl

class LgHandler(context: Context, ip: String) : RemoteControl
