/*
 * Message stanza holding a type, subject and JSON body; toString writes it out as JSON under the
 * keys element, type, id, subject and body.
 */
package com.xiaomi.server.xmpp.core.stanza;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Stanza {
	
	public static final String ELEMENT = "message";

	private Type mType;
	private String mSubject;
	private JSONObject mBody;

	public Message() {
		super("message");
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type;
	}

	public void setType(String type) {
		// Type.valueOf needs the exact, case-sensitive constant name such as "chat"; any other
		// text throws IllegalArgumentException.
		mType = Type.valueOf(type);
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		this.mSubject = subject;
	}

	public JSONObject getBody() {
		return mBody;
	}

	public void setBody(JSONObject body) {
		this.mBody = body;
	}

	@Override
	public String toString() {
		JSONObject messengerObj = new JSONObject();
		try {
			messengerObj.put("element", "message");
			// JSONObject.put with a null value removes the key, so any field still unset is left
			// out of the output.
			messengerObj.put("type", mType);
			messengerObj.put("id", mId);
			messengerObj.put("subject", mSubject);
			messengerObj.put("body", mBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messengerObj.toString();
	}

	public enum Type {
		
		normal, chat, groupchat, headline, error;
	}
}
