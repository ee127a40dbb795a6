/*
 * Parses JSON stanza text into an IQ or a Message, chosen by its "element" field. An unknown
 * element name, bad JSON or a missing required key all yield null instead of an exception.
 */
package com.xiaomi.server.xmpp.core.stanza;

import com.xiaomi.server.xmpp.core.XmppError;

import org.json.JSONException;
import org.json.JSONObject;

public class StanzaParser {
	
	public static Stanza parseStanza(String xml) {
		Stanza stanza = null;
		try {
			JSONObject stanzaObject = new JSONObject(xml);
			String elementName = stanzaObject.getString("element");
			switch(elementName) {
			case "iq":
				stanza = parseIQ(stanzaObject);
				break;
			case Message.ELEMENT:
				stanza = parseMessage(stanzaObject);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stanza;
	}

	public static IQ parseIQ(JSONObject stanzaObject) throws JSONException {
		IQ iq = new IQ();
		iq.setId(stanzaObject.getString("id"));
		// Type is set before the check below, which reads it to decide whether an error object is
		// required.
		iq.setType(stanzaObject.getString("type"));
		JSONObject queryObject = stanzaObject.getJSONObject("query");
		iq.setName(queryObject.getString("name"));
		iq.setNamespace(queryObject.getString("ns"));
		iq.setBody(queryObject.getJSONObject("body"));
        // Only error IQs must carry an "error" object with an int code and a string message;
        // getJSONObject throws if it is absent.
        if (iq.getType() == IQ.Type.error) {
            JSONObject errorObject = stanzaObject.getJSONObject("error");
            int code = errorObject.getInt("code");
            String message = errorObject.getString("message");
            iq.setError(new XmppError(code, message));
        }
        return iq;
    }

    public static Message parseMessage(JSONObject stanzaObject) throws JSONException {
        Message message = new Message();
        // Unlike parseIQ, no id is read here; type, subject and body are all required.
        message.setType(stanzaObject.getString("type"));
        message.setSubject(stanzaObject.getString("subject"));
        message.setBody(stanzaObject.getJSONObject("body"));
        return message;
    }
}
