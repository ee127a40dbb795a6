/*
 * Receives a panel subscription's outcome and each key's JSON value.
 */
package app.sylanor;

import org.json.JSONArray;

public interface PanelSubscribeCallback {

    void onSuccess(String tag);

    void onFailure(int code, String msg);

    void onReceive(String tag, String key, JSONArray value);
}
