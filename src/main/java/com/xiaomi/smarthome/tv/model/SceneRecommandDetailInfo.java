package com.xiaomi.smarthome.tv.model;

/**
 * What the recommended-scene page shows for one scene: background, icon, texts, action image and
 * the QR code's URL.
 */
public class SceneRecommandDetailInfo {
    public int bgScr;
    public int icon;
    public String title;
    public String subTitle;
    public String detail;
    public int iv_detail;
    public String qrcodeUrl;

    public SceneRecommandDetailInfo(int bgScr, int icon, String title, String subTitle, String detail, int iv_detail, String qrcodeUrl) {
        this.bgScr = bgScr;
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        this.detail = detail;
        this.iv_detail = iv_detail;
        this.qrcodeUrl = qrcodeUrl;
    }
}
