package philips

import android.content.Context
import com.veltavo.atv.remote.KeyCode
import com.veltavo.atv.remote.MessageLength

class PhilipsClient {
    fun connect(context: Context, host: String, listener: PhilipsListener) {}
    fun sendKey(key: KeyCode, length: MessageLength) {}
    fun submitPairingCode(code: String) {}
    fun disconnect() {}
}
