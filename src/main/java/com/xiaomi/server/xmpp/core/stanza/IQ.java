/*
 * A request or reply stanza carrying a type, a query name and namespace, a JSON body and an
 * optional error. The copy constructor takes the id, type, query and error of another IQ, and
 * shares that IQ's body object rather than copying it. toString writes the JSON wire form, and
 * puts an empty body when none is set.
 */
package com.xiaomi.server.xmpp.core.stanza;

import com.xiaomi.server.xmpp.core.XmppError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request or reply. Its JSON form is the one StanzaParser reads:
 * {"element":"iq","id","type","query":{"name","ns","body"},"error":{"code","message"}}, the error
 * only on an error reply.
 */
public class IQ extends Stanza {

    public static final String ELEMENT = "iq";

    private Type mType;
    private String mName;
    private String mNamespace;
    private JSONObject mBody;
    private XmppError mError;

    public IQ() {
        super(ELEMENT);
    }

    public IQ(IQ iq) {
        this(iq.getId(), iq.getType(), iq.getName(), iq.getNamespace());
        mBody = iq.getBody();
        mError = iq.getError();
    }

    public IQ(String id, Type type, String name, String namespace) {
        super(ELEMENT);
        mId = id;
        mType = type;
        mName = name;
        mNamespace = namespace;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setType(String type) {
        // Needs the enum constant's exact lower-case name, e.g. "result". Any other string,
        // including "RESULT", throws IllegalArgumentException, and null throws
        // NullPointerException.
        mType = Type.valueOf(type);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public void setNamespace(String namespace) {
        mNamespace = namespace;
    }

    public JSONObject getBody() {
        return mBody;
    }

    public void setBody(JSONObject body) {
        mBody = body;
    }

    public XmppError getError() {
        return mError;
    }

    public void setError(XmppError error) {
        mError = error;
    }

    @Override
    public String toString() {
        JSONObject iqObject = new JSONObject();
        try {
            iqObject.put("element", ELEMENT);
            iqObject.put("id", mId);
            // The type is written by its name: "get", "set", "result" or "error". A null type or
            // id leaves that key out, because JSONObject.put removes a key for a null value.
            iqObject.put("type", mType);
            JSONObject query = new JSONObject();
            query.put("name", mName);
            query.put("ns", mNamespace);
            query.put("body", mBody != null ? mBody : new JSONObject());
            iqObject.put("query", query);
            // An error set on an IQ whose type is not error is never written.
            if (mType == Type.error && mError != null) {
                JSONObject error = new JSONObject();
                error.put("code", mError.getCode());
                error.put("message", mError.getMessage());
                iqObject.put("error", error);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; the keys written so far are still returned.
            e.printStackTrace();
        }
        return iqObject.toString();
    }

    public enum Type {
        get, set, result, error
    }
}
