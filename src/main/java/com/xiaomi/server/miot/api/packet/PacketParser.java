/*
 * Turns a generic incoming IQ into the typed request it names, reading the required keys from its
 * JSON body. Each create method builds the typed stanza and copies fields with strict getters. It
 * returns null if any key is missing or has the wrong type, so callers must null-check what
 * parseIQ returns.
 */
package com.xiaomi.server.miot.api.packet;

import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.Message;

import org.json.JSONObject;

public class PacketParser {
	public static IQ parseIQ(IQ iq) {
		IQ resultIq = null;
		// An unknown name falls to default and yields null, and a null name makes the String
		// switch throw NullPointerException.
		switch (iq.getName()) {
		case GetInfo.NAME:
			resultIq = createGetInfo(iq);
			break;
		case Invoke.NAME:
			resultIq = createInvoke(iq);
			break;
		case Subscribe.NAME:
			resultIq = createSubscribe(iq);
			break;
		case Unsubscribe.NAME:
			resultIq = createUnsubscribe(iq);
			break;
		default:
			break;
		}
		return resultIq;
	}

	public static GetInfo createGetInfo(IQ iq) {
		GetInfo getInfo = new GetInfo(iq);
		JSONObject body = iq.getBody();
		try {
			// If the body lacks infoList, for example {"deviceId":"d1"}, getJSONArray throws. The
			// exception is caught and null is returned instead of a half-filled packet, and a null
			// body fails the same way.
			getInfo.setDeviceId(body.getString("deviceId"));
			getInfo.setArgu(body.getJSONArray("infoList"));
		} catch (Exception e) {
			e.printStackTrace();
			getInfo = null;
		}
		return getInfo;
	}

	public static Invoke createInvoke(IQ iq) {
		Invoke invoke = new Invoke(iq);
		JSONObject body = iq.getBody();
		try {
			invoke.setDeviceId(body.getString("deviceId"));
			invoke.setServiceType(body.getString("serviceType"));
			invoke.setAction(body.getString("action"));
			invoke.setArgumentList(body.getJSONObject("argumentList"));
		} catch (Exception e) {
			e.printStackTrace();
			invoke = null;
		}
		return invoke;
	}

	public static Subscribe createSubscribe(IQ iq) {
		Subscribe subscribe = new Subscribe(iq);
		JSONObject body = iq.getBody();
		try {
			subscribe.setDeviceId(body.getString("deviceId"));
			subscribe.setServiceType(body.getString("serviceType"));
		} catch (Exception e) {
			e.printStackTrace();
			subscribe = null;
		}
		return subscribe;
	}

	public static Unsubscribe createUnsubscribe(IQ iq) {
		Unsubscribe unsubscribe = new Unsubscribe(iq);
		JSONObject body = iq.getBody();
		try {
			unsubscribe.setDeviceId(body.getString("deviceId"));
			unsubscribe.setServiceType(body.getString("serviceType"));
			unsubscribe.setSubscriptionId(body.getString("subscriptionId"));
		} catch (Exception e) {
			e.printStackTrace();
			unsubscribe = null;
		}
		return unsubscribe;
	}

	public static Message parseMessage(Message message) {
		return null;
	}
}
