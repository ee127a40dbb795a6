/*
 * Models an action call on a device service as an IQ stanza whose JSON body holds the device id,
 * service type, action name, and the argument and result objects. The copy constructor reads these
 * from an incoming body, and PacketParser then overwrites them with strict reads. toString writes
 * the current fields back into the body before the superclass renders it.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.IQ;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoke extends IQ {
	public static final String NAMESPACE = "urn:bxmp:action";
	public static final String NAME = "invoke";

	private String mDeviceId;
	private String mServiceType;
	private String mAction;
	private JSONObject mArgumentList;
	private JSONObject mResultList;

	public Invoke(IQ iq) {
		// Copies the id, type, name and namespace rather than the whole stanza. Through the opt
		// reads, a missing body string becomes empty and a missing object becomes null.
		super(iq.getId(), iq.getType(), iq.getName(), iq.getNamespace());
		JSONObject body = iq.getBody();
		if (body != null) {
			mDeviceId = body.optString("deviceId");
			mServiceType = body.optString("serviceType");
			mAction = body.optString("action");
			mArgumentList = body.optJSONObject("argumentList");
			mResultList = body.optJSONObject("resultList");
		}
	}

	public Invoke(String id) {
		super(id, Type.set, NAME, NAMESPACE);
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

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public JSONObject getArgumentList() {
		return mArgumentList;
	}

	public void setArgumentList(JSONObject argumentList) {
		mArgumentList = argumentList;
	}

	public JSONObject getResultList() {
		return mResultList;
	}

	public void setResultList(JSONObject resultList) {
		mResultList = resultList;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", mDeviceId);
			json.put("serviceType", mServiceType);
			json.put("action", mAction);
			json.put("argumentList", mArgumentList);
			// resultList appears only once a reply has set it, so a request body carries just the
			// call fields.
			if (mResultList != null) {
				json.put("resultList", mResultList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setBody(json);
		return super.toString();
	}
}
