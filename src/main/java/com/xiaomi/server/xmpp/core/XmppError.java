/*
 * Error value pairing a numeric code with a text message, with predefined shared instances,
 * rendered as JSON by toString.
 */
package com.xiaomi.server.xmpp.core;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppError {

  /**
   * Each predefined error is one shared mutable instance, so setCode or setMessage on it changes
   * it for every later use.
   */
  public static final XmppError SERVICE_UNAVAILABLE = new XmppError(1000, "service unavailable");

  public static final XmppError DEVICE_UNFOUND = new XmppError(1001, "cannot find device");

  public static final XmppError INTERNAL_ERROR = new XmppError(1002, "internal error");

  public static final XmppError SUBSCRIPTIONID_NOT_FOUND = new XmppError(1003, "subscriptionId not found");

  public static final XmppError INVALID_PARAMS = new XmppError(1005, "invalid params");

  public static final XmppError BAD_REQUEST = new XmppError(4000, "bad request");

  private int mCode;
  private String mMessage;

  public XmppError(int code, String message) {
    mCode = code;
    mMessage = message;
  }

  public int getCode() {
    return mCode;
  }

  public void setCode(int code) {
    mCode = code;
  }

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

  @Override
  public String toString() {
    // For SERVICE_UNAVAILABLE this yields {"code":1000,"message":"service unavailable"}; if a put
    // throws, the stack trace is printed and whatever was already added is returned.
    JSONObject object = new JSONObject();
    try {
      object.put("code", mCode);
      object.put("message", mMessage);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

}
