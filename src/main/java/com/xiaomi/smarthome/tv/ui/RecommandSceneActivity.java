/*
 * Shows a room's recommended scenes as full-screen cards, one at a time, paged with the left and
 * right remote keys. onCreate binds the views. initData then turns the room's recommended list
 * into SceneRecommandDetailInfo entries by mapping each scene id to a slot in the parallel
 * resource arrays. initView renders the starting card, or closes the screen when no id matched.
 * Key presses move mCurrentPositon within mDatas and call render, which swaps the background at
 * once and fades the card content out, refills it and fades it back in; each card shows a QR code
 * built from its scene's QR url.
 */
package com.xiaomi.smarthome.tv.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.smarthome.core.scene.bean.TemplateScene;
import com.xiaomi.smarthome.core.scene.bean.TemplateSite;
import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.room.CurrentRoomHelper;
import com.xiaomi.smarthome.tv.model.SceneForUI;
import com.xiaomi.smarthome.tv.model.SceneRecommandDetailInfo;
import com.xiaomi.smarthome.tv.scene.SceneDataUtil;
import com.xiaomi.smarthome.tv.utils.QRCodeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommandSceneActivity extends AppCompatActivity {

    private static final String TAG = "RecommandSceneActivity";

    /**
     * Intent extra keys: PARAM_ID holds the scene id to show first, and PARAM_ROOM_ID the room
     * whose recommended scenes are listed.
     */
    public static final String PARAM_ID = "param_id";
    public static final String PARAM_ROOM_ID = "param_roomid";

    RelativeLayout mRootView;
    LinearLayout mLLQrcode;
    ImageView mIvQr;
    RelativeLayout mRlContent;
    ImageView mIcon;
    TextView mTitle;
    TextView mSubtitle;
    TextView mDetail;
    ImageView mIvDetail;
    ImageView mIconLeft;
    ImageView mIconRight;

    /**
     * The room's recommended scenes as returned by SceneDataUtil; they are read only while
     * building mDatas.
     */
    private List<SceneForUI> temList;
    private String mOriginTemId;
    private String mRoomId;

    /**
     * One entry per recognised scene, in temList order; mCurrentPositon indexes into it, and
     * render and renderContent read from it.
     */
    private List<SceneRecommandDetailInfo> mDatas = new ArrayList<>();
    //图片资源
    private int[] mBgs = new int[]{
            R.drawable.recommand_bg_1,
            R.drawable.recommand_bg_2,
            R.drawable.recommand_bg_3,
            R.drawable.recommand_bg_4,
            R.drawable.recommand_bg_5,
            R.drawable.recommand_bg_6,
            R.drawable.recommand_bg_7,
            R.drawable.recommand_bg_8,
            R.drawable.recommand_bg_9,
    };

    /**
     * mBgs, mTitles, mSubTitles, mDetails, mIcons and mIvDetails are parallel arrays of nine
     * entries each, and the index from getIndex picks the same slot in all of them, so a new scene
     * needs one entry at the same position in every array.
     */
    private int[] mTitles = new int[]{
            R.string.scene_recommand_mode_title_1,
            R.string.scene_recommand_mode_title_2,
            R.string.scene_recommand_mode_title_3,
            R.string.scene_recommand_mode_title_4,
            R.string.scene_recommand_mode_title_5,
            R.string.scene_recommand_mode_title_6,
            R.string.scene_recommand_mode_title_7,
            R.string.scene_recommand_mode_title_8,
            R.string.scene_recommand_mode_title_9,
    };

    private int[] mSubTitles = new int[]{
            R.string.scene_recommand_mode_subtitle_1,
            R.string.scene_recommand_mode_subtitle_2,
            R.string.scene_recommand_mode_subtitle_3,
            R.string.scene_recommand_mode_subtitle_4,
            R.string.scene_recommand_mode_subtitle_5,
            R.string.scene_recommand_mode_subtitle_6,
            R.string.scene_recommand_mode_subtitle_7,
            R.string.scene_recommand_mode_subtitle_8,
            R.string.scene_recommand_mode_subtitle_9,
    };

    private int[] mDetails = new int[]{
            R.string.scene_recommand_mode_detail_1,
            R.string.scene_recommand_mode_detail_2,
            R.string.scene_recommand_mode_detail_3,
            R.string.scene_recommand_mode_detail_4,
            R.string.scene_recommand_mode_detail_5,
            R.string.scene_recommand_mode_detail_6,
            R.string.scene_recommand_mode_detail_7,
            R.string.scene_recommand_mode_detail_8,
            R.string.scene_recommand_mode_detail_9,
    };

    private int[] mIcons = new int[]{
            R.drawable.recomend_icon_detail_1,
            R.drawable.recomend_icon_detail_2,
            R.drawable.recomend_icon_detail_3,
            R.drawable.recomend_icon_detail_4,
            R.drawable.recomend_icon_detail_5,
            R.drawable.recomend_icon_detail_6,
            R.drawable.recomend_icon_detail_7,
            R.drawable.recomend_icon_detail_8,
            R.drawable.recomend_icon_detail_9,
    };

    private int[] mIvDetails = new int[]{
            R.drawable.recomend_action_1,
            R.drawable.recomend_action_2,
            R.drawable.recomend_action_3,

            R.drawable.recomend_action_4,
            R.drawable.recomend_action_5,
            R.drawable.recomend_action_6,

            R.drawable.recomend_action_7,
            R.drawable.recomend_action_8,
            R.drawable.recomend_action_9
    };

    /**
     * Index into mDatas of the card on screen, kept between 0 and mDatas.size() - 1 by onKeyDown.
     */
    private int mCurrentPositon = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_scene);

        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        mLLQrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        mIvQr = (ImageView) findViewById(R.id.iv_qr);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);

        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mDetail = (TextView) findViewById(R.id.detail);
        mIvDetail = (ImageView) findViewById(R.id.iv_detail);
        mIconLeft = (ImageView) findViewById(R.id.icon_left);
        mIconRight = (ImageView) findViewById(R.id.icon_right);


        // initData must run before initView, because initView checks mDatas and render reads from
        // it.
        initData();

        initView();
    }

    private void initData() {
        // Starting from an empty list keeps the positions taken from mDatas.size() in step with
        // the entries added below.
        mDatas.clear();

        mOriginTemId = getIntent().getStringExtra(PARAM_ID);
        mRoomId = getIntent().getStringExtra(PARAM_ROOM_ID);

        // The loop below iterates this list directly, so it must not be null.
        temList = SceneDataUtil.getInstance().getRecommandSceneListByRoom(mRoomId);
        String temId = "";

        // A scene whose id getIndex does not know is left out of mDatas. The start position is the
        // mDatas index of the scene whose id equals PARAM_ID, and it stays 0 when none does.
        for (SceneForUI sceneForUI : temList) {
            temId = sceneForUI.getId();

            // pos is the slot in the resource arrays, not the position in mDatas; for example, a
            // scene mapped to slot 5 that is the second match lands at mDatas index 1.
            int pos = getIndex(temId);
            if (pos >= 0) {
                if (TextUtils.equals(mOriginTemId, temId)) {
                    // The size is read before the add, so it is the index the entry below will
                    // take.
                    mCurrentPositon = mDatas.size();
                }
                mDatas.add(new SceneRecommandDetailInfo(mBgs[pos], mIcons[pos], getString(mTitles[pos]), getString(mSubTitles[pos]), getString(mDetails[pos]),
                        mIvDetails[pos], getQrcodeUrl(sceneForUI)));
            }
        }

    }

    private void initView() {
        // An empty mDatas means no scene id matched getIndex; the screen shows a toast and closes
        // before render, which would otherwise throw on mDatas.get(0).
        if (mDatas == null || mDatas.size() == 0) {
            //有问题
            Toast.makeText(this, "数据问题，不是电视端的九大推荐场景", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        render(false);

    }

    private void render(boolean isAnimate) {
        // The background changes at once and only mRlContent is faded, so the background and
        // arrows never animate.
        SceneRecommandDetailInfo recommandSceneInfo = mDatas.get(mCurrentPositon);
        mRootView.setBackgroundResource(recommandSceneInfo.bgScr);
        if (isAnimate) {
            animationIn();
        } else {
            renderContent();
        }

        // Arrows show only where another card exists: with three cards, position 0 hides the left
        // arrow and position 2 hides the right one, and a single card hides both.
        if (mCurrentPositon == 0) {
            mIconLeft.setVisibility(View.GONE);
        } else {
            mIconLeft.setVisibility(View.VISIBLE);
        }

        if (mCurrentPositon == mDatas.size() - 1) {
            mIconRight.setVisibility(View.GONE);
        } else {
            mIconRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Decrement first, then clamp: pressing left at 0 gives -1, which is reset to 0 and
            // skips render, so no fade plays at the edge.
            mCurrentPositon--;
            if (mCurrentPositon < 0) {
                mCurrentPositon = 0;
            } else {
                render(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Same as for left, mirrored: pressing right on the last card resets to size - 1
            // without rendering.
            mCurrentPositon++;
            if (mCurrentPositon > mDatas.size() - 1) {
                mCurrentPositon = mDatas.size() - 1;
            } else {
                render(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning true for every key, BACK included, keeps all key events from the default
        // Activity handling.
        return true;
    }

    private void animationIn() {
        // Fades the content from opaque to transparent over 400 ms; the new card's text and images
        // are filled in only once the content is invisible.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Content is swapped and the fade-in started in one step, so the old card is never
                // seen with the new text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderContent();
                        animationOut();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRlContent.startAnimation(animation);
    }

    private void animationOut() {
        // Fades from transparent to opaque over the same 400 ms as the fade-out, so a card change
        // takes about 800 ms.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(400);
        mRlContent.startAnimation(animation);
    }

    /**
     * Maps a template scene id to its slot in the nine resource arrays, or -1 for any other id.
     * Two ids share slot 0, so both get the same background and text, and only the QR url is taken
     * from each scene.
     */
    private int getIndex(String temId) {
        //这些模板id就已经是写死的了
        switch (temId) {

            case "1343905190336802816":
                return 2;
            case "1323546968919769088":
                return 7;

            case "1518141313654996992":
            case "1518139354168442880":
                return 0;
            case "1514569059981606912":
                return 1;
            case "1516714268220391424":
                return 3;
            case "1516714749198012416":
                return 4;
            case "1514596746650128384":
                return 5;
            case "1517113287135739904":
                return 6;
            case "1323546968961712128":
                return 8;

            default:
                return -1;
        }
    }

    /**
     * Fills the card views from the current mDatas entry and builds a new 200 dp square QR bitmap
     * on every call, so each card change generates a fresh bitmap.
     */
    public void renderContent() {
        SceneRecommandDetailInfo recommandSceneInfo = mDatas.get(mCurrentPositon);
        mIcon.setImageResource(recommandSceneInfo.icon);
        mTitle.setText(recommandSceneInfo.title);
        mSubtitle.setText(recommandSceneInfo.subTitle);
        mIvDetail.setImageResource(recommandSceneInfo.iv_detail);
        mDetail.setText(recommandSceneInfo.detail);
        Bitmap qrCode = QRCodeUtil.createQRCodeBitmap(recommandSceneInfo.qrcodeUrl, DisplayUtils.dp2px(this, 200), DisplayUtils.dp2px(this, 200));
        mIvQr.setImageBitmap(qrCode);

    }

    private String getQrcodeUrl(SceneForUI scene) {
        return scene.getQrCodeUrl();
    }

    /**
     * Builds a query suffix holding a room id and name. When the current room id is "-1", the room
     * comes from the template's sites: the last site of type 1 wins, and with none both values
     * stay empty, giving "&room_id=&room_name=". Otherwise the current room is used and is also
     * added as enter_roomid.
     */
    private String getRoomUrlInfo(SceneForUI scene) {
        if (TextUtils.equals(CurrentRoomHelper.getCurrentRoomId(), "-1")) {
            TemplateScene templateScene = scene.getTemplateScene();
            String roomId = "";
            String roomName = "";
            if (templateScene != null && templateScene.siteList != null && templateScene.siteList.size() > 0) {
                for (TemplateSite templateSite : templateScene.siteList) {
                    // site type 1 is a room
                    if (templateSite.siteType == 1) {
                        roomId = "" + templateSite.siteId;
                        roomName = templateSite.siteName;
                    }
                }
            }

            String paramStr = "&room_id=" +
                    roomId + "&room_name=" +
                    roomName;

            return paramStr;

        } else {
            String paramStr = "&room_id=" +
                    CurrentRoomHelper.getCurrentRoomId() + "&room_name=" +
                    CurrentRoomHelper.getCurrentRoomName() + "&enter_roomid=" +
                    CurrentRoomHelper.getCurrentRoomId();

            return paramStr;
        }
    }
}
