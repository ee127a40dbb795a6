/*
 * Answers "getInfo" IQs in the urn:bxmp:device namespace with named attributes of one device. The
 * request is parsed into a GetInfo and the device is looked up by id. The reply holds a JSON
 * object that maps each requested key to its value. Failures are answered with error IQs, not
 * thrown. Parse failure gives BAD_REQUEST, an unknown device gives DEVICE_UNFOUND, and a
 * MiotException or JSONException gives INTERNAL_ERROR carrying the exception message.
 */
package com.xiaomi.server.miot.api.handler;

import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.packet.GetInfo;
import com.xiaomi.server.miot.api.packet.PacketParser;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppError;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoHandler extends IQRequestHandler {

    private static final String TAG = GetInfoHandler.class.getSimpleName();

    public GetInfoHandler() {
        super("getInfo", "urn:bxmp:device", GetInfo.class);
    }

    @Override
    public void handleRequest(IXmppConnection connection, IQ iq) throws XmppException {
        Logger.d(TAG, "handleRequest: " + iq.getBody());

        IQ respIq = PacketParser.parseIQ(iq);
        // No typed packet is available here, so the original IQ itself is turned into the error
        // reply.
        if (respIq == null) {
            iq.setType(IQ.Type.error);
            iq.setError(XmppError.BAD_REQUEST);
            connection.replyIQ(iq);
            return;
        }

        GetInfo getInfo = (GetInfo) respIq;
        try {
            String deviceId = getInfo.getDeviceId();
            AbstractDevice device = MiotManager.getDeviceManager().getDevice(deviceId);
            if (device == null) {
                getInfo.setType(IQ.Type.error);
                getInfo.setError(XmppError.DEVICE_UNFOUND);
                connection.replyIQ(getInfo);
                return;
            }

            JSONArray argu = getInfo.getArgu();
            JSONObject resultList = new JSONObject();
            // For argu ["deviceName","address","color"], the result is
            // {"deviceName":name,"address":addr}. getInfo returns null for "color", and org.json's
            // put with a null value removes the key instead of storing it.
            for (int i = 0; i < argu.length(); i++) {
                String key = argu.optString(i);
                String info = getInfo(device, key);
                resultList.put(key, info);
            }

            getInfo.setResult(resultList);
            getInfo.setType(IQ.Type.result);
            connection.replyIQ(getInfo);
        } catch (MiotException | JSONException e) {
            e.printStackTrace();
            getInfo.setType(IQ.Type.error);
            getInfo.setError(new XmppError(XmppError.INTERNAL_ERROR.getCode(), e.getMessage()));
            connection.replyIQ(getInfo);
        }
    }

    /**
     * Only "deviceName" and "address" are recognized; any other key yields null.
     */
    public String getInfo(AbstractDevice device, String key) {
        String result = null;
        switch (key) {
            case "deviceName":
                result = device.getName();
                break;

                case "address":
                    result = device.getAddress();
                    break;

            default:
                break;
        }
        return result;
    }
}
