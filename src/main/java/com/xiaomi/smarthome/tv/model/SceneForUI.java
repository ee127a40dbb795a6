/*
 * Wraps either a frequent scene or a matched recommended template behind one set of getters for
 * the TV scene UI. The constructor decides the mode once: a null FreqScene makes the object a
 * recommended scene, and every getter then reads from the TemplateScene instead. Template ids are
 * matched against the fixed id constants to pick a drawable or a numeric icon code, with a
 * recommended or common default when none match. The object is passed around as a Parcelable,
 * writing and reading its three fields in the same order.
 */
package com.xiaomi.smarthome.tv.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.scene.bean.FreqScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateScene;
import com.xiaomi.smarthome.tv.R;

public class SceneForUI  implements Parcelable {

    /**
     * Fixed template ids compared against getTemplateId() in the icon switches; a String switch
     * uses equals, so an id must match one of these texts exactly to get a dedicated icon.
     */
    public static final String TEMPATE_ID_SPORT = "1514596746650128384";
    public static final String TEMPATE_ID_SPORT_END = "1517113287135739904";
    public static final String TEMPATE_ID_MOIVE = "1516714268220391424";
    public static final String TEMPATE_ID_MOIVE_END = "1516714749198012416";
    public static final String TEMPATE_ID_GOHOME = "1323546968919769088";
    public static final String TEMPATE_ID_LEAVE_HOME = "1323546968961712128";
    public static final String TEMPATE_ID_GOODNIGHT = "1343905190336802816";
    public static final String TEMPATE_ID_GET_UP = "1514569059981606912";
    public static final String TEMPATE_ID_DISTURB = "1518141313654996992";
    public static final String TEMPATE_ID_CLOSE_DISTURB = "1518139354168442880";
    private FreqScene mFreqScene;

    private TemplateScene mTemplateScene;
    /**
     * True exactly when the FreqScene passed in was null; it selects the source for every getter
     * and is written to the parcel rather than recomputed.
     */
    private boolean isRecommandScene;

    /**
     * When scene is null, matchTemplate must be non-null or the getters dereference null; when
     * both are given, the frequent scene wins and the template is only returned by
     * getTemplateScene().
     */
    public SceneForUI(FreqScene scene, TemplateScene matchTemplate){
        this.mFreqScene = scene;
        this.mTemplateScene = matchTemplate;
        isRecommandScene = scene==null;
    }


    public boolean isRecomandScene(){
        return isRecommandScene;
    }

    public String getName() {
        String name = "";
        if (isRecommandScene) {
            name = mTemplateScene.name;
        } else {
            name = mFreqScene.sceneName;
        }
        return name;
    }

    public String getId() {
        String id = "";
        if (isRecommandScene) {
            // Concatenating with an empty string turns the template id into text, the same value
            // getTemplateId() gives for recommended scenes.
            id = "" + mTemplateScene.templateId;
        } else {
            id = mFreqScene.sceneId;
        }
        return id;
    }

    public int getType() {
        int type = 0;
        if (isRecommandScene) {
            type = mTemplateScene.templateType;
        } else {
            type = mFreqScene.sceneType;
        }
        return type;
    }

    public String getTemplateId() {
        String templateId;
        if (isRecommandScene) {
            templateId = String.valueOf(mTemplateScene.templateId);
        } else {
            templateId = mFreqScene.templateId;
        }
        return templateId;
    }

    public String getQrCodeUrl() {
        // Only recommended templates supply a QR code; frequent scenes always get the empty
        // string.
        String qr= "";
        if (isRecommandScene) {
            qr= mTemplateScene.qrCode;
        }
        return qr;
    }

    public String getIconUrl() {
        String iconUrl;
        if (isRecommandScene) {
            iconUrl = mTemplateScene.logoUrl;
        } else {
            iconUrl = mFreqScene.iconUrl;
        }
        return iconUrl;
    }

    public int getIconResource(boolean isSelected){
        String id = getTemplateId();
        // The two disturb ids share one drawable; anything unmatched falls through to the default
        // chosen below.
        switch (id){
            case TEMPATE_ID_SPORT:
                return R.drawable.scene_icon_selected_sport;
            case TEMPATE_ID_SPORT_END:
                return R.drawable.scene_icon_selected_sport_end;
            case TEMPATE_ID_CLOSE_DISTURB:
            case TEMPATE_ID_DISTURB:
                return R.drawable.scene_icon_selected_disturb;
            case TEMPATE_ID_MOIVE:
                return R.drawable.scene_icon_selected_moive;
            case TEMPATE_ID_MOIVE_END:
                return R.drawable.scene_icon_selected_movie_end;
            case TEMPATE_ID_GET_UP:
                return R.drawable.scene_icon_selected_getup;
            case TEMPATE_ID_GOODNIGHT:
                return R.drawable.scene_icon_selected_goodnight;
            case TEMPATE_ID_GOHOME:
                return R.drawable.scene_icon_selected_gohome;
            case TEMPATE_ID_LEAVE_HOME:
                return R.drawable.scene_icon_selected_leave_home;
        }
        return isRecommandScene? R.drawable.scene_icon_selected_recomand : R.drawable.scene_icon_selected_common;

    }
    public int getIconType(){
        String id = getTemplateId();
        switch (id){
            case TEMPATE_ID_SPORT:
                return 1003;
            case TEMPATE_ID_SPORT_END:
                return 1004;
            case TEMPATE_ID_CLOSE_DISTURB:
            case TEMPATE_ID_DISTURB:
                return 1005;
            case TEMPATE_ID_MOIVE:
                return 1006;
            case TEMPATE_ID_MOIVE_END:
                return 1007;
            case TEMPATE_ID_GET_UP:
                return 1008;
            case TEMPATE_ID_GOODNIGHT:
                return 1009;
            case TEMPATE_ID_GOHOME:
                return 1010;
            case TEMPATE_ID_LEAVE_HOME:
                return 1011;
        }
        // Unmatched ids give 1002 for recommended scenes and 1001 otherwise; matched ids map to
        // 1003 to 1011 in the same order as getIconResource, with both disturb ids sharing 1005.
        return isRecommandScene? 1002 : 1001;


    }

    public TemplateScene getTemplateScene(){
        return mTemplateScene;
    }
    //Parcelable包括部分
    public static final Creator<SceneForUI> CREATOR = new Creator<SceneForUI>() {
        @Override
        public SceneForUI createFromParcel(Parcel in) {
            return new SceneForUI(in);
        }

        @Override
        public SceneForUI[] newArray(int size) {
            return new SceneForUI[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly: parcelable FreqScene,
        // serializable TemplateScene, then the flag as one byte, 1 or 0.
        dest.writeParcelable(mFreqScene, flags);
        dest.writeSerializable(mTemplateScene);
        dest.writeByte((byte) (isRecommandScene ? 1 : 0));
    }

    /**
     * Reads back in writeToParcel's order; the flag comes from the byte, not from whether the
     * FreqScene read back is null.
     */
    protected SceneForUI(Parcel in) {
        mFreqScene = in.readParcelable(FreqScene.class.getClassLoader());
        mTemplateScene = (TemplateScene) in.readSerializable();
        isRecommandScene = in.readByte() != 0;
    }

    public boolean isRecommandMovie(){
        // Only a recommended scene whose template id equals the movie id counts; a frequent scene
        // always returns false, even when built from that template.
        return isRecommandScene? TextUtils.equals(TEMPATE_ID_MOIVE,getId()):false;
    }
    public boolean isRecommandSport(){
        return isRecommandScene? TextUtils.equals(TEMPATE_ID_SPORT,getId()):false;
    }

}
