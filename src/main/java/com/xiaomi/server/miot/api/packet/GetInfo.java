/*
 * Holds a device info query carried as an IQ stanza, and rebuilds its JSON body from its fields
 * each time it is rendered. PacketParser fills the device id and request list from an incoming
 * body, and a reply sets the result object.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.IQ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfo extends IQ {
	public static final String NAME = "getInfo";
	public static final String NAMESPACE = "urn:bxmp:device";

	private String mDeviceId;
	private JSONArray mArgu;
	private JSONObject mResult;

	public GetInfo(IQ iq) {
		super(iq);
	}

	public GetInfo(String id) {
		super(id, Type.get, NAME, NAMESPACE);
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public JSONArray getArgu() {
		return mArgu;
	}

	public void setArgu(JSONArray argu) {
		mArgu = argu;
	}

	public JSONObject getResult() {
		return mResult;
	}

	public void setResult(JSONObject result) {
		mResult = result;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", mDeviceId);
			// infoList holds the request array for get and error stanzas but the result object for
			// result stanzas. Other types get only deviceId, and a null value leaves its key out.
			switch (getType()) {
			case get:
				json.put("infoList", mArgu);
				break;
			case result:
				json.put("infoList", mResult);
				break;
			case error:
				json.put("infoList", mArgu);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setBody(json);
		return super.toString();
	}
}
