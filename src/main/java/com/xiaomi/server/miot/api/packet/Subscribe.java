/*
 * Represents a request to subscribe to events of one device service, carried as an IQ stanza.
 * PacketParser fills the device id and service type from the request. The subscription id and
 * timeout are set when answering, and toString chooses the body keys by stanza type.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends IQ {
	public static final String NAMESPACE = "urn:bxmp:event";
	public static final String NAME = "subscribe";

	private String mDeviceId;
	private String mServiceType;
	private String mSubscriptionId;
	/**
	 * Timeout defaults to 0 and, being a primitive, is always written for set, result and error
	 * bodies.
	 */
	private int mTimeout;

	public Subscribe(IQ iq) {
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

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Only a result body carries subscriptionId, while set and error bodies leave it out.
			// Any other type gets an empty body.
			switch (getType()) {
			case set:
				json.put("deviceId", mDeviceId);
				json.put("serviceType", mServiceType);
				json.put("timeout", mTimeout);
				break;
			case result:
				json.put("deviceId", mDeviceId);
				json.put("serviceType", mServiceType);
				json.put("subscriptionId", mSubscriptionId);
				json.put("timeout", mTimeout);
				break;
			case error:
				json.put("deviceId", mDeviceId);
				json.put("serviceType", mServiceType);
				json.put("timeout", mTimeout);
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setBody(json);
		return super.toString();
	}
}
