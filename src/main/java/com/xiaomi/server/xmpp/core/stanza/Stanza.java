package com.xiaomi.server.xmpp.core.stanza;

/**
 * One unit on the wire, "iq" or "message"; toString gives its JSON form.
 */
public abstract class Stanza {

    protected String mId;

    private final String mElementName;

    public Stanza(String elementName) {
        mElementName = elementName;
    }

    public String getElementName() {
        return mElementName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
