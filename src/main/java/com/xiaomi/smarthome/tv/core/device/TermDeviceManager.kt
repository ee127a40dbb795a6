/*
 * Tracks which device did and token this TV last registered as a terminal, keeping them in a
 * private SharedPreferences file. checkTvChange reads the TV's partner id from a content provider
 * on an IO thread and looks up the matching device. If that device's did or hashed token differs
 * from the stored pair, it posts the did with an is_term flag to the server. Only when that
 * request succeeds are the new did and MD5_16 token hash stored and a device-list refresh started.
 * isTermChangePush and isTermDevice rely on the stored did, and box products skip the check
 * entirely.
 */
package com.xiaomi.smarthome.tv.core.device

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.entity.net.Crypto
import com.xiaomi.smarthome.core.entity.net.KeyValuePair
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.core.server.internal.util.LogUtil
import com.xiaomi.smarthome.device.Device
import com.xiaomi.smarthome.frame.AsyncCallback
import com.xiaomi.smarthome.frame.Error
import com.xiaomi.smarthome.frame.JsonParser
import com.xiaomi.smarthome.library.common.threadpool.ThreadPoolManager
import com.xiaomi.smarthome.library.common.util.MD5
import com.xiaomi.smarthome.library.common.util.SharePrefsManager
import com.xiaomi.smarthome.tv.ui.BaseActivity
import com.xiaomi.smarthome.tv.core.helper.IotHelper
import mitv.os.Build
import org.json.JSONObject

object TermDeviceManager {


    private const val KEY_DEVICE_ID = "key_device_id"
    private const val KEY_DEVICE_TOKEN = "key_device_token"

    /**
     * Both stored values are read from here once, when the object is initialised. PREF_NAME is a
     * compile-time const, so it can be used above its declaration.
     */
    val sharedPref: SharedPreferences =
        SmartHomeClient.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)


    /**
     * This stays false if Build.isBoxProduct throws, so a failed probe treats the device as not a
     * box.
     */
    private var isBoxProduct: Boolean = false
    private const val TAG = "FamilyDeviceManager"

    /**
     * This is an empty string until a set_extra_data request first succeeds.
     */
    var currentDeviceDid = SharePrefsManager.getSettingString(sharedPref,KEY_DEVICE_ID,"")
    /**
     * It holds the MD5_16 hash of the token, not the raw token, so any comparison must hash the
     * device token first.
     */
    var currentDeviceToken = SharePrefsManager.getSettingString(sharedPref, KEY_DEVICE_TOKEN,"")
    private const val PREF_NAME = "family_device_info"


    init {
        try {
            isBoxProduct = Build.isBoxProduct()
        } catch (e: Throwable) {
            // do nothing
        }
    }

    /**
     * The callback runs on the IO thread, once per call. It gets onSuccess with the first column
     * of the first row when that value is non-empty. Otherwise it gets onFailure with code -1,
     * which covers a null cursor, no rows, an empty value or an exception.
     */
    private fun getCurrentTvDid(callback: AsyncCallback<String, Error>?) {
        ThreadPoolManager.executeIoTask {
            var cursor: Cursor? = null
            try {
                val uri = Uri.parse("content://com.xiaomi.iot.device.provider/partner_id")
                cursor = SmartHomeClient.getAppContext().getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
                )

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val pid = cursor.getString(0)
                        if (!TextUtils.isEmpty(pid)) {
                            callback?.onSuccess(pid)
                            // Returning from the lambda skips the failure call below, and the
                            // finally block still closes the cursor.
                            return@executeIoTask
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            callback?.onFailure(Error(-1, "get did failed"))
        }

    }


    /**
     * The JSON is sent as a "data" query parameter of an RC4 POST. Local state changes only in
     * onSuccess, so after a failed request the old pair remains and the next checkTvChange sends
     * it again.
     */
    fun setDeviceExtraData(did: String, token: String) {
        val apiUri = "/v2/device/set_extra_data"
        val listKeyValuePair: MutableList<KeyValuePair> = ArrayList()
        val data = JSONObject()
        try {
            data.put("did", did)
            val extraData = JSONObject()
            extraData.put("is_term", "1")
            data.put("extra_data", extraData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listKeyValuePair.add(KeyValuePair("data", data.toString()))

        val netRequest = NetRequest.Builder()
            .method("POST")
            .path(apiUri)
            .addQueries(listKeyValuePair)
            .build()

        // The parser passes the response through unchanged, and the result is only used as a
        // success signal.
        val jsonParser = JsonParser { jsonObject -> jsonObject }

        SmartHomeClient.getNetworkClient()
            .sendSmartHomeRequest(
                SmartHomeClient.getAppContext(),
                netRequest,
                jsonParser,
                Crypto.RC4,
                object : AsyncCallback<JSONObject, Error>() {
                    override fun onFailure(error: Error?) {
                        LogUtil.e(TAG, "setDeviceExtraData failed: $error")
                    }

                    override fun onSuccess(result: JSONObject?) {
                        currentDeviceDid = did
                        // The token is hashed before storing so it matches the form checkTvChange
                        // compares against.
                        currentDeviceToken = MD5.MD5_16(token)
                        SharePrefsManager.setSettingString(sharedPref, KEY_DEVICE_ID,currentDeviceDid)
                        SharePrefsManager.setSettingString(sharedPref, KEY_DEVICE_TOKEN,currentDeviceToken)
                        updateDeviceListData()
                    }
                })
    }

    fun updateDeviceListData() {
        // Both flags are true, and the outcome is ignored.
        IotHelper.refreshAllData(true, true,
            object : AsyncCallback<String, Error>() {
                override fun onSuccess(s: String?) {
                }

                override fun onFailure(error: Error?) {
                }
            })
    }


    /**
     * Example: stored did "A", provider returns "B", and the device manager knows B, so the dids
     * differ and setDeviceExtraData(B, token) runs. If B is not in the device manager, nothing
     * happens.
     */
    fun checkTvChange() {
        if (isBoxProduct) {
            return
        }

        getCurrentTvDid(object : AsyncCallback<String, Error>() {
            override fun onSuccess(did: String?) {
                if (!TextUtils.isEmpty(did)) {
                    val device: Device? = SmartHomeClient.getDeviceManager().getDeviceByDid(did)
                    if (device != null) {
                        // did or token has changed
                        if (!TextUtils.equals(device.did, currentDeviceDid) || !TextUtils.equals(
                                MD5.MD5_16(device.token),
                                currentDeviceToken
                            )
                        ) {
                            setDeviceExtraData(device.did, device.token)
                        }
                    }
                }
            }

            override fun onFailure(error: Error?) {

            }
        })
    }

    /**
     * Returns true for any "term_show_change" action, even when the payload is empty or malformed
     * JSON, so the caller sees the push as consumed. A refresh is only started when the extra
     * conditions below hold.
     */
    fun isTermChangePush(action: String?, payload: String?): Boolean {
        var handled = false
        if (TextUtils.equals(action, "term_show_change")) {
            handled = true
            LogUtil.d(TAG, "isTermChangePush：收到push了：$action")
            try {
                if (!TextUtils.isEmpty(payload)) {
                    val obj = JSONObject(payload)
                    val homeId = obj.optString("home_id")
                    // 只有应用在前台且当前为终端设备时才刷新设备列表
                    if (BaseActivity.isAppOnForeground(SmartHomeClient.getAppContext())
                        && isTermDevice(homeId)
                    ) {
                        updateDeviceListData()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return handled
    }

    /**
     * The result depends only on the box flag and the stored did, which must be non-empty and
     * still known to the device manager.
     */
    fun isTermDevice(homeId: String?): Boolean {
        if (isBoxProduct) {
            // 盒子产品不作为终端设备
            return false
        }
        if (TextUtils.isEmpty(currentDeviceDid)) {
            return false
        }
        return SmartHomeClient.getDeviceManager().getDeviceByDid(currentDeviceDid) != null
    }


}
