/*
 * Turns a card item's new value into a device command and, once the device side confirms it,
 * stores the value under propKey in the card store that matches the card type. A spec operation
 * (built from siid and piid, so method is null) sends one property through
 * SpecControllerManager.setProperties. A method operation sends the value as the single argument
 * of a cloud RPC call. Both paths report to the optional Callback: on success with the value that
 * was sent, on failure with the error code and message.
 */
package com.xiaomi.smarthome.newui.card;

import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CompletedHandler;
import com.mi.iot.service.manager.SpecControllerManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.device.api.Callback;
import com.xiaomi.smarthome.device.api.Parser;
import com.xiaomi.smarthome.newui.card.profile.SpecCardType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a card item does to its device: set a spec property (siid, piid) through the spec device
 * SDK, or call a device method with the value through the cloud RPC. A confirmed value becomes
 * the card's value of the property, so the cards and their listeners follow it.
 */
public class Operation {
    /**
     * Null marks a spec operation, and doRpc branches on it.
     */
    public final String method;
    public final int siid;
    public final int piid;
    /** The property the value lands in: "prop.&lt;siid&gt;.&lt;piid&gt;" or "prop.&lt;name&gt;". */
    public final String propKey;

    /**
     * A spec operation: method stays null, and propKey follows the spec layout. For example, siid
     * 2 and piid 1 give "prop.2.1", the same key SpecCardType.propKey builds for that property.
     */
    public Operation(int siid, int piid) {
        this.method = null;
        this.siid = siid;
        this.piid = piid;
        this.propKey = "prop." + siid + "." + piid;
    }

    /**
     * A method operation: siid and piid stay zero and are unused, and the caller supplies propKey,
     * the key the confirmed value is written under.
     */
    public Operation(String method, String propKey) {
        this.method = method;
        this.siid = 0;
        this.piid = 0;
        this.propKey = propKey;
    }

    public void doRpc(Card.CardType<?> cardType, final Object value, final Device device, final Callback<Object> callback) {
        // Spec cards read their values from MiotSpecCardManager (see SpecCardType.getPropValue),
        // so a spec card's confirmed value has to be written there for the card to show it.
        final ControlCardInfoManager store = cardType instanceof SpecCardType
                ? MiotSpecCardManager.getInstance() : ControlCardInfoManager.getInstance();
        if (method == null) {
            JSONObject params = new JSONObject();
            try {
                // The request body is {"params":[{"did","siid","piid","value"}]}, which sets one
                // property per call.
                JSONObject prop = new JSONObject().put("did", device.getDid()).put("siid", siid).put("piid", piid).put("value", value);
                params.put("params", new JSONArray().put(prop));
            } catch (JSONException e) {
                // A JSON build error is reported as code -1, and the SDK is not called.
                fail(callback, -1, e.getMessage());
                return;
            }
            SpecControllerManager.getInstance(null).setProperties(params, new CompletedHandler() {
                @Override
                public void onSucceed() {
                    // The store is updated only after the SDK confirms, so a failed set leaves the
                    // card's value as it was.
                    store.setProp(device.getDid(), propKey, value);
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                }

                @Override
                public void onFailed(IotError error) {
                    fail(callback, error.getCode(), error.getMessage());
                }
            });
            return;
        }
        // The value travels as the only element of the params array. The RPC result body is not
        // read; only the call's success matters.
        SmartHomeClient.getNetworkClient().callMethod(device.getDid(), device.getToken(), method, new Object[]{value},
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        store.setProp(device.getDid(), propKey, value);
                        if (callback != null) {
                            callback.onSuccess(value);
                        }
                    }

                    @Override
                    public void onFailure(int error, String errorInfo) {
                        fail(callback, error, errorInfo);
                    }
                }, Parser.DEFAULT_PARSER);
    }

    /**
     * The callback is optional, and every failure path goes through this null check.
     */
    private static void fail(Callback<Object> callback, int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
