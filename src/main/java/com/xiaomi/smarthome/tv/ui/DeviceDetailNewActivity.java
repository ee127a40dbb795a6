/*
 * Shows the detail screen for one smart-home device. It reads the device id, model and name from
 * the launching intent and builds a DeviceConfig from the device's spec URN. It then fetches the
 * current property values and redraws several item views from the shared devicePropertyMap. Values
 * reach that map by three paths, each followed by a redraw: the first getProperties fetch, push
 * updates from a DevicePropSubscriber that onResume creates and onStop tears down, and the local
 * toggle applied after a setProperties call succeeds. onCreate must bind the views before init
 * runs, because init writes into the text views straight away.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mi.iot.common.error.IotError;
import com.mi.iot.common.handler.CommonHandler;
import com.mi.iot.common.handler.CompletedHandler;
import com.mi.iot.service.manager.SpecControllerManager;
import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.devicesubscribe.DevicePropSubscriber;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.helper.RoomParser;
import com.xiaomi.smarthome.tv.core.utils.ToastUtil;
import com.xiaomi.smarthome.tv.device.delegate2.SubscribeCallBack;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceConfig;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceConfigUtil;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceProperty;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean1;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean5;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean6;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.view.DetailItem5ChoiceDialog;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.view.DetailViewItem2;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.view.DetailViewItem6;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.view.DetailViewItemPm25;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailNewActivity extends AppCompatActivity {

    private static String TAG = "DeviceDetailNewActivity";
    TextView tvDeviceName;
    TextView tvText1;
    TextView tvText2;
    LinearLayout llItem1;
    DetailViewItem2 detailViewItem2;
    DetailViewItem2 detailViewItem22;
    DetailViewItem6 detailViewItem6;

    /**
     * Set only in parseDeviceToDeviceConfig. It stays null when the did is not known to the device
     * manager; then no values are fetched and onResume subscribes to nothing.
     */
    private DeviceConfig mDeviceConfig;
    private String mDeviceName;
    private String mDeviceId;
    private String mDeviceMode;
    private Device mDevice;

    DetailViewItemPm25 mDetailViewItemPm25;

    /**
     * The subscriber and its callback live from onResume to onStop. Each subscribe call replaces
     * both, so only one push listener is attached at a time.
     */
    private DevicePropSubscriber mDevicePropSubscriber;
    private SubscribeCallBack mCallBack = null;

    /**
     * Requests every spec property listed in the config in one call. Each returned entry is copied
     * into the DeviceProperty with the same siid and piid. render runs on both success and
     * failure, so the screen is drawn even when no values arrive.
     */
    private void getDeviceValues(final DeviceConfig deviceConfig) {
        SpecControllerManager.getInstance(getApplicationContext()).getProperties(DeviceConfigUtil.getSpecListJsonArray(deviceConfig), new CommonHandler<JSONArray>() {
            @Override
            public void onSucceed(JSONArray jsonArray) {
                JSONObject propertyObj = null;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        try {
                            propertyObj = jsonArray.getJSONObject(i);
                            // optInt returns 0 when "code" is missing, so an entry with no code is
                            // treated as a success. Entries with any other code are skipped and
                            // keep their earlier value.
                            int code = propertyObj.optInt("code");
                            if (code == 0) {
                                for (String key : deviceConfig.devicePropertyMap.keySet()) {
                                    DeviceProperty deviceProperty = deviceConfig.devicePropertyMap.get(key);
                                    // getInt throws JSONException when siid or piid is absent, and
                                    // the catch below skips only that entry. The break stops at
                                    // the first match: a reply {siid:2, piid:1, value:true} fills
                                    // just the first map entry with siid 2 and piid 1.
                                    if (propertyObj.getInt("siid") == deviceProperty.siid && propertyObj.getInt("piid") == deviceProperty.piid) {
                                        deviceProperty.value = propertyObj.opt("value");
                                        break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when jsonArray is null, so the sections are drawn with whatever values
                // the config already holds.
                render();
                LogUtil.d(TAG, "roomSpecList: " + mDeviceConfig.toString());
            }

            @Override
            public void onFailed(IotError iotError) {
                LogUtil.d(TAG, "getProperties error" + iotError.toString());
                ToastUtil.show(iotError.toString());
                render();
            }
        });
    }


    /**
     * Reads the "model", "did" and "device_name" extras, fills the header texts, then looks up the
     * Device by did. initView must have run first, or the text views are still null.
     */
    private void init() {
        Intent intent = getIntent();
        mDeviceMode = intent.getStringExtra("model");
        mDeviceId = intent.getStringExtra("did");
        mDeviceName = intent.getStringExtra("device_name");
        tvDeviceName.setText(mDeviceName);

        tvText1.setText(RoomParser.parse(mDeviceId));

        mDevice = SmartHomeClient.getDeviceManager().getDeviceByDid(mDeviceId);
        if (mDevice != null) {
            // Online status is set only when the device is found. Otherwise tvText2 keeps its
            // layout text.
            tvText2.setText(mDevice.isOnline ? R.string.device_on_line : R.string.device_off_line);
        }

        parseDeviceToDeviceConfig();
    }

    private void initView() {
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvText1 = findViewById(R.id.tv_text_1);
        tvText2 = findViewById(R.id.tv_text_2);
        llItem1 = findViewById(R.id.llItem1);
        detailViewItem2 = findViewById(R.id.detailItemView2);
        detailViewItem22 = findViewById(R.id.detailItemView22);
        detailViewItem6 = findViewById(R.id.detailItemView6);
        mDetailViewItemPm25 = findViewById(R.id.detailItemViewPm25);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail_new);
        initView();
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes on every resume because onStop destroys the subscriber. With a null config it
        // returns at once.
        subscribeProperties(mDeviceConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops push updates while the screen is not visible. onResume builds a fresh subscriber.
        if (mDevicePropSubscriber != null) {
            mDevicePropSubscriber.destroy();
        }

        if (mCallBack != null) {
            // Clearing the listener unhooks the anonymous listener, which holds this activity,
            // from the callback before the callback is dropped.
            mCallBack.setListener(null);
            mCallBack = null;
        }
    }

    /**
     * 判断设备类型
     */
    private void parseDeviceToDeviceConfig() {
        // When the device is missing, mDeviceConfig stays null and nothing is fetched or rendered.
        if (mDevice != null) {
            mDeviceConfig = DeviceConfigUtil.getDeviceConfig(mDevice.getSpecUrn());
            // The config has to be filled from the device before getDeviceValues reads its spec
            // list and property map.
            DeviceConfigUtil.parseSpecDevice(mDeviceConfig, mDevice);
            LogUtil.d(TAG, "mDeviceConfig:  " + mDeviceConfig.toString());
            getDeviceValues(mDeviceConfig);
        }
    }


    /**
     * Expects prop as dot-separated text with the siid at index 1 and the piid at index 2. For
     * example, "prop.2.1" gives siid 2 and piid 1. A prop with fewer than three parts, or
     * non-numeric parts, makes the parsing throw.
     */
    private void parseSubscribe(DeviceConfig deviceConfig, String did, String prop, Object value) {
        if (deviceConfig == null) return;
        if (deviceConfig.devicePropertyMap == null) return;
        int siid = Integer.parseInt(prop.split("\\.")[1]);
        int piid = Integer.parseInt(prop.split("\\.")[2]);
        for (String key : deviceConfig.devicePropertyMap.keySet()) {
            DeviceProperty deviceProperty = deviceConfig.devicePropertyMap.get(key);
            // Every matching entry gets the value and triggers its own render, so a pair shared by
            // two entries redraws twice.
            if (deviceProperty != null && deviceProperty.siid == siid && deviceProperty.piid == piid) {

                deviceProperty.value = value;
                render();
            }

        }
    }

    /**
     * Redraws every section from devicePropertyMap in a fixed order. The PM2.5 view is updated
     * only when the value is a Number; intValue truncates, so 35.7 shows as 35.
     */
    private void render() {
        renderItem1();
        renderItem2();
        renderItem22();
        renderItem5();
        renderItem6();
        DeviceProperty pm25 = mDeviceConfig.devicePropertyMap.get("pm25");
        if (pm25 != null && pm25.value instanceof Number) mDetailViewItemPm25.updatePm25(((Number) pm25.value).intValue());
    }

    /**
     * The row list is cleared first and rebuilt on each render, so repeated renders do not stack
     * duplicate rows.
     */
    private void renderItem1() {
        llItem1.removeAllViews();
        if (mDeviceConfig != null) {
            List<DetailViewItemBean1> detailViewItem1List = mDeviceConfig.detailViewItem1List;
            if (detailViewItem1List != null && detailViewItem1List.size() > 0) {
                for (int i = 0; i < mDeviceConfig.detailViewItem1List.size(); i++) {
                    DetailViewItemBean1 bean1 = mDeviceConfig.detailViewItem1List.get(i);
                    // updateEnableStatus decides from the current map whether this bean's row is
                    // shown.
                    bean1.updateEnableStatus(mDeviceConfig.devicePropertyMap);
                    if (bean1.isEnable) {
                        item1Enable(bean1, mDeviceConfig.devicePropertyMap.get(bean1.propName));
                    } else {
                        item1Disable();
                    }
                }
            }
        }

    }

    private void renderItem2() {
        // The view gets the did, its bean and the whole map, and decides itself what to show.
        detailViewItem2.updateView(mDeviceId, mDeviceConfig.detailViewITemBean2, mDeviceConfig.devicePropertyMap);
    }

    private void renderItem22() {
        detailViewItem22.updateView(mDeviceId, mDeviceConfig.detailViewItemBean22, mDeviceConfig.devicePropertyMap);
    }

    /**
     * Drops beans whose property is missing from the map. The loop walks backwards so a removal
     * does not shift the indices still to be visited: with size 3 and index 1 missing, index 1 is
     * removed and index 0 is still checked. The removal changes the config's list itself, so a
     * dropped bean stays gone on later renders.
     */
    private void renderItem5() {
        for (int i = mDeviceConfig.detailViewItemBean5List.size() - 1; i >= 0; --i) {
            DeviceProperty deviceProperty = mDeviceConfig.devicePropertyMap.get(mDeviceConfig.detailViewItemBean5List.get(i).propName);
            if (deviceProperty == null) {
                mDeviceConfig.detailViewItemBean5List.remove(i);
            }
        }

        for (int i = 0; i < mDeviceConfig.detailViewItemBean5List.size(); i++) {
            mDeviceConfig.detailViewItemBean5List.get(i).updateStatus(mDeviceConfig.devicePropertyMap);
        }


        // The click listener is set again on each render and replaces the previous one. The dialog
        // is built on click from the live list, so it shows the statuses from the latest render.
        findViewById(R.id.btn_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DetailItem5ChoiceDialog dialog =
                        new DetailItem5ChoiceDialog(DeviceDetailNewActivity.this, "more", mDeviceConfig.detailViewItemBean5List);
                dialog.show();

                dialog.setOnItemClickListener(new DetailItem5ChoiceDialog.onItemClickListener() {
                    @Override
                    public void onItemClick(DetailViewItemBean5 detailViewItemBean5) {
                        setProperties(detailViewItemBean5, dialog);
                    }
                });
            }
        });
    }

    private void renderItem52() {
        // Same pruning and refresh as renderItem5, applied to detailViewItemBean5List2 and bound
        // to btn_6.
        for (int i = mDeviceConfig.detailViewItemBean5List2.size() - 1; i >= 0; --i) {
            DeviceProperty deviceProperty = mDeviceConfig.devicePropertyMap.get(mDeviceConfig.detailViewItemBean5List2.get(i).propName);
            if (deviceProperty == null) {
                mDeviceConfig.detailViewItemBean5List2.remove(i);
            }
        }

        for (int i = 0; i < mDeviceConfig.detailViewItemBean5List2.size(); i++) {
            mDeviceConfig.detailViewItemBean5List2.get(i).updateStatus(mDeviceConfig.devicePropertyMap);
        }


        findViewById(R.id.btn_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DetailItem5ChoiceDialog dialog =
                        new DetailItem5ChoiceDialog(DeviceDetailNewActivity.this, "fan_title", mDeviceConfig.detailViewItemBean5List2);
                dialog.show();

                dialog.setOnItemClickListener(new DetailItem5ChoiceDialog.onItemClickListener() {
                    @Override
                    public void onItemClick(DetailViewItemBean5 detailViewItemBean5) {
                        setProperties(detailViewItemBean5, dialog);
                    }
                });
            }
        });
    }

    /**
     * Applies the same backward pruning and status refresh to the switch list, but only when the
     * config has a bean6. The switch list then opens in the choice dialog when the item is
     * clicked.
     */
    private void renderItem6() {
        DetailViewItemBean6 detailViewItemBean6 = mDeviceConfig.detailViewItemBean6;
        if (detailViewItemBean6 != null) {
            for (int i = detailViewItemBean6.switchList.size() - 1; i >= 0; --i) {
                DeviceProperty deviceProperty = mDeviceConfig.devicePropertyMap.get(mDeviceConfig.detailViewItemBean6.switchList.get(i).propName);
                if (deviceProperty == null) {
                    mDeviceConfig.detailViewItemBean6.switchList.remove(i);
                }
            }

            for (int i = 0; i < mDeviceConfig.detailViewItemBean6.switchList.size(); i++) {
                mDeviceConfig.detailViewItemBean6.switchList.get(i).updateStatus(mDeviceConfig.devicePropertyMap);
            }

            detailViewItem6.updateView(mDeviceConfig.devicePropertyMap, mDeviceConfig.detailViewItemBean6);
            // Set again on each render. The dialog is given the switch list that the pruning above
            // left in place.
            detailViewItem6.setOnItemClickListener(new DetailViewItem6.OnItemClickListener() {
                @Override
                public void OnItemClick() {
                    final DetailItem5ChoiceDialog dialog =
                            new DetailItem5ChoiceDialog(DeviceDetailNewActivity.this, "fan_title", mDeviceConfig.detailViewItemBean6.switchList);
                    dialog.show();

                    dialog.setOnItemClickListener(new DetailItem5ChoiceDialog.onItemClickListener() {
                        @Override
                        public void onItemClick(DetailViewItemBean5 detailViewItemBean5) {
                            setProperties(detailViewItemBean5, dialog);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the request {"params":[{did, siid, piid, value}]} with the toggled value. On success
     * it applies the same toggle to the local value and refreshes the bean and the open dialog. On
     * failure it only shows a toast, and the local value stays unchanged.
     */
    private void setProperties(final DetailViewItemBean5 detailViewItemBean5,
                               final DetailItem5ChoiceDialog mDetailItem5ChoiceDialog) {
        JSONObject params = new JSONObject();
        JSONArray paramList = new JSONArray();

        DeviceProperty deviceProperty = mDeviceConfig.devicePropertyMap.get(detailViewItemBean5.propName);
        try {

            JSONObject prop = new JSONObject();
            prop.put("did", mDeviceConfig.did);
            prop.put("siid", deviceProperty.siid);
            prop.put("piid", deviceProperty.piid);
            // toggled value; true when the current value is neither Boolean nor Integer
            Object newValue = true;
            if (deviceProperty.value instanceof Boolean) {
                newValue = !(Boolean) deviceProperty.value;
            } else if (deviceProperty.value instanceof Integer) {
                // Integer toggle: 0 becomes 1 and any other number becomes 0, so 2 becomes 0.
                newValue = (int) deviceProperty.value == 0 ? 1 : 0;
            }
            prop.put("value", newValue);
            paramList.put(prop);
            params.put("params", paramList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpecControllerManager.getInstance(getApplicationContext()).setProperties(params, new CompletedHandler() {
            @Override
            public void onSucceed() {
                LogUtil.d(TAG, "success");
                ToastUtil.show("设置成功");
                // The local value is flipped only after the device confirms the change. A value
                // that is neither Boolean nor Integer is left as it was, even though true was
                // sent.
                if (deviceProperty.value instanceof Boolean) {
                    deviceProperty.value = !(Boolean) deviceProperty.value;
                } else if (deviceProperty.value instanceof Integer) {
                    deviceProperty.value = (int) deviceProperty.value == 0 ? 1 : 0;
                }
                // The bean's status must be refreshed before the dialog redraws from it.
                detailViewItemBean5.updateStatus(mDeviceConfig.devicePropertyMap);
                mDetailItem5ChoiceDialog.updateStatus();
            }

            @Override
            public void onFailed(IotError iotError) {
                LogUtil.d(TAG, "error" + iotError.toString());
                ToastUtil.show(iotError.toString());
            }
        });
    }


    private void item1Enable(DetailViewItemBean1 bean1, DeviceProperty deviceProperty) {
        if (deviceProperty == null) return;
        // Inflates the row with attachToRoot false so that it gets llItem1's layout params, then
        // adds it explicitly.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.detail_view_item_1_item, llItem1, false);
        TextView tvText3 = viewGroup.findViewById(R.id.tv_text_3);
        // The format string is looked up by the resource name held in tipStringIdName, and the
        // property value fills its placeholder. The name must exist as a string resource in this
        // package.
        tvText3.setText(getString(getResources().getIdentifier(bean1.tipStringIdName, "string", getPackageName()),
                deviceProperty.value.toString()));
        llItem1.addView(viewGroup);
    }

    private void item1Disable() {

    }

    /**
     * Looks up the device by the config's did and tears down any earlier subscriber and callback.
     * It then starts a new subscriber for that single device. Updates go through parseSubscribe on
     * mDeviceConfig.
     */
    private void subscribeProperties(final DeviceConfig deviceConfig) {
        if (deviceConfig == null) return;
        Device smartHomeDevice = SmartHomeClient.getDeviceManager().getDeviceByDid(deviceConfig.did);
        if (smartHomeDevice == null) {
            Log.e(TAG, "smarthome device is null");
            return;
        }
        if (mDevicePropSubscriber != null) {
            mDevicePropSubscriber.destroy();
        }
        if (mCallBack != null) {
            mCallBack.setListener(null);
            mCallBack = null;
        }
        if (mCallBack == null) {
            mCallBack = new SubscribeCallBack(new SubscribeCallBack.OnStateChangedListener() {
                @Override
                public List<String> getSubscribePropName(String did) {
                    // The names of the subscribed properties are taken from the config each time
                    // the callback asks for them.
                    return DeviceConfigUtil.getSubscribeParam(deviceConfig);
                }

                @Override
                public void onStateChanged(String did, String prop, Object value) {
                    LogUtil.e(TAG, "onStateChanged   did: " + did + "  prop:" + prop + " value:" + value);
                    parseSubscribe(mDeviceConfig, did, prop, value);
                }
            });
        }
        mDevicePropSubscriber = new DevicePropSubscriber();
        List<Device> smartHomeDeviceList = new ArrayList<>();
        smartHomeDeviceList.add(smartHomeDevice);
        mDevicePropSubscriber.init(smartHomeDeviceList, mCallBack);
    }


}
