/*
 * Builds an event message that reports property changes of one device service to a subscriber.
 * toString nests the device id, service type and property set under an event key. It adds the
 * namespace and subscription id at the top level, then installs the result as the message body
 * before the superclass renders it.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify extends Message {
	private static final String NAMESPACE = "urn:bxmp:event";
	private static final String TAG = Notify.class.getSimpleName();
	private String mSubscriptionId;
	private String mDeviceId;
	private String mServiceType;
	private JSONObject mPropertySet;

	public String getSubscriptionId() {
		return mSubscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		mSubscriptionId = subscriptionId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public String getServiceType() {
		return mServiceType;
	}

	public void setServiceType(String serviceType) {
		mServiceType = serviceType;
	}

	public JSONObject getPropertySet() {
		return mPropertySet;
	}

	public void setPropertySet(JSONObject propertySet) {
		mPropertySet = propertySet;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			JSONObject event = new JSONObject();
			event.put("deviceId", mDeviceId);
			event.put("serviceType", mServiceType);
			event.put("propertySet", mPropertySet);
			json.put("ns", NAMESPACE);
			json.put("subscriptionId", mSubscriptionId);
			json.put("event", event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is rebuilt on every call, so values set after an earlier toString still show up
		// in the next rendering.
		setBody(json);
		return super.toString();
	}
}
