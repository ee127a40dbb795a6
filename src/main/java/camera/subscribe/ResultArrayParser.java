/*
 * Parses a response string as a JSON object and returns its "result" array, or null when that key
 * is missing or not an array. A non-object string throws JSONException.
 */
package camera.subscribe;

import com.xiaomi.smarthome.device.api.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultArrayParser implements Parser<JSONArray> {
    final CameraProperties owner;

    ResultArrayParser(CameraProperties cameraProperties) {
        this.owner = cameraProperties;
    }

    @Override
    public JSONArray parse(String str) throws JSONException {
        return new JSONObject(str).optJSONArray("result");
    }
}
