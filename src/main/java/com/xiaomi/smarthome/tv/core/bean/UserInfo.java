/*
 * Extracts a display nickname and an avatar URL from the first entry of data.list in a JSON reply.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo {
    public String nickname;
    public String avatarUrl;

    /**
     * Any failure, such as invalid JSON or a missing or empty list, is caught and yields null. The
     * nickname falls back to aliasNick only when miliaoNick is missing or empty, and a missing key
     * gives an empty string.
     */
    public static UserInfo parse(String resultJson) {
        UserInfo info = null;

        try {
            info = new UserInfo();
            JSONObject jsonObject = new JSONObject(resultJson);
            JSONObject userObject = jsonObject
                    .getJSONObject("data")
                    .getJSONArray("list").getJSONObject(0);

            String nickname = userObject.optString("miliaoNick");
            if (TextUtils.isEmpty(nickname)) {
                nickname = userObject.optString("aliasNick");
            }
            String avatarUrl = userObject.optString("miliaoIcon");

            info.nickname = nickname;
            info.avatarUrl = avatarUrl;
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }
}
