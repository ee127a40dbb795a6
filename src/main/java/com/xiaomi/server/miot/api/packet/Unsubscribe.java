/*
 * Represents a request to cancel a subscription as an IQ stanza, naming the device, service type
 * and subscription id. PacketParser requires all three keys in the incoming body, and toString
 * writes them back as the body whatever the stanza type.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Unsubscribe extends IQ {
	public static final String NAMESPACE = "urn:bxmp:event";
	public static final String NAME = "unsubscribe";

	private String mDeviceId;
	private String mServiceType;
	private String mSubscriptionId;

	public Unsubscribe(IQ iq) {
		super(iq);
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

	public String getSubscriptionId() {
		return mSubscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		mSubscriptionId = subscriptionId;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// A null field leaves its key out of the body, since put with a null value removes the
			// mapping.
			json.put("deviceId", mDeviceId);
			json.put("serviceType", mServiceType);
			json.put("subscriptionId", mSubscriptionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setBody(json);
		return super.toString();
	}
}
