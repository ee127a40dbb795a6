/*
 * Turns a JSON string into the matching widget bean. An object that has an "entity" key goes to
 * the entity dispatcher. Any other object is matched on its "category" value, with each category
 * mapped to a bean's spec or category parser. An unknown entity or category gives an `Ok` bean,
 * while malformed JSON gives null.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWigetBeanFactory {

    public static VoiceWigetBean createDefault(){
        return new Ok();
    }

    /**
     * Returns null when the string is not a JSON object, after printing the stack trace. Callers
     * must handle null; `createDefault` supplies an `Ok` bean when one is needed.
     */
    public static VoiceWigetBean fromJson(String json){
        VoiceWigetBean bean = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = createFromCategory(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    private static VoiceWigetBean createFromCategory(JSONObject jsonObject){
        Log.i("VoiceWigetBean", "json:" + jsonObject.toString());
        VoiceWigetBean bean;
        // A present "entity" key always wins, even if "category" is present too.
        if (jsonObject.has("entity")){
            bean = createFromEntity(jsonObject);
        } else {
            // A missing "category" gives an empty string from `optString`, which falls to the
            // default branch.
            switch (jsonObject.optString("category")){
                // Category names differ from entity names, for example "air-purifier" versus
                // "airpurifier". "fan" exists only as a category.
                case "fan":
                    bean = Fan.fromSpecJson(jsonObject);
                    break;
                case "air-purifier":
                    bean = AirPurifier.fromSpecJson(jsonObject);
                    break;
                case "air-conditioner":
                    bean = AirCondition.fromSpecJson(jsonObject);
                    break;
                case "lightbulb":
                    bean = Light.fromSpecJson(jsonObject);
                    break;
                case "cooker":
                    bean = Cooker.fromSpecJson(jsonObject);
                    break;
                case "sweeper":
                    bean = Sweeper.fromSpecJson(jsonObject);
                    break;
                case "outlet":
                    bean = Plug.fromSpecJson(jsonObject);
                    break;
                case "switch":
                    // Switches use a category parser that reads "on" and "on2", not a spec parser.
                    bean = Switch.fromCategoryJson(jsonObject);
                    break;
                default:
                    Log.w("VoiceWigetBean", "don't support entity:" + jsonObject.toString());
                    // Returns early, so unsupported input skips the bean log line below.
                    return new Ok();
            }
            Log.i("VoiceWigetBean", "bean:" + bean.toString());
        }

        return bean;
    }

    public static VoiceWigetBean createFromEntity(JSONObject jsonObject){
        Log.i("VoiceWigetBean", "json:" + jsonObject.toString());
        VoiceWigetBean bean;
        // Matches the exact lowercase entity names. Any other value, including an empty one,
        // yields `Ok`.
        switch (jsonObject.optString("entity")){
            case "airpurifier":
                bean = AirPurifier.fromJson(jsonObject);
                break;
            case "aircondition":
                bean = AirCondition.fromJson(jsonObject);
                break;
            case "light":
                bean = Light.fromJson(jsonObject);
                break;
            case "cooker":
                bean = Cooker.fromJson(jsonObject);
                break;
            case "sweeper":
                bean = Sweeper.fromJson(jsonObject);
                break;
            case "plug":
                bean = Plug.fromJson(jsonObject);
                break;
            case "switch":
                bean = Switch.fromEntityJson(jsonObject);
                break;
            default:
                Log.w("VoiceWigetBean", "don't support entity:" + jsonObject.toString());
                return new Ok();
        }
        Log.i("VoiceWigetBean", "bean:" + bean.toString());

        return bean;
    }
}
