/*
 * Runs a Wi-Fi setup screen for a device: it scans for networks, lets the user pick one and give a
 * password, joins the phone to it, then runs a cloud check and a device-connection progress step
 * before reporting the result to a remote completion handler. The mutable state field and a
 * main-thread Handler drive the steps. The Handler's message codes are 103 for the 40-second
 * connect timeout, 104 for the 10-second scan fallback, 106 for a Boolean result, and 108 to 110
 * to move between steps. A broadcast receiver feeds scan and network events into the same state
 * checks. The pair selectedIndex and showKnown pick the chosen entry from knownScanResults or
 * scanResults, and savedPassword carries the password from connectSelected into
 * saveSelectedNetwork and retry. Subclasses hook in through handleMessage, onConnectStart,
 * onConnectDone, getFailureText and setDeviceCount.
 */
package com.lanvirel.service.connection.wifi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvirel.api.ICompletionHandler;
import com.lanvirel.common.device.Device;
import com.lanvirel.common.people.People;
import com.lanvirel.service.R;
import com.lanvirel.service.common.report.Callback;
import com.lanvirel.service.common.report.LogReporter;
import com.lanvirel.service.common.storage.StorageManager;
import com.lanvirel.service.common.widget.CustomPullDownRefreshLinearLayout;
import com.lanvirel.service.common.widget.ExpandListView;
import com.lanvirel.service.common.widget.PieProgressBar;
import com.lanvirel.service.common.widget.ResizeLayout;
import com.lanvirel.service.common.widget.SlideImageView;
import com.lanvirel.service.connection.BinderParcel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity started with intent extras. "people" and "device" are required, while "gotoBindView",
 * "scan_result", "model" and a Binder "handler" are optional. Steps are shown by switching which
 * stepViews entry is visible.
 */
public class BaseDeviceConnection extends BaseServiceActivity {

    /**
     * @brief 网络连接管理实例
     */
    protected DeviceConnector connectionManager;
    
    /**
     * @brief 连接界面切换状态
     */
    enum ConnectionState {
        /**
         * Receiver and handler branches compare against these values. Scan results are applied
         * only in SCANNING, a network change is acted on only in CONNECTTING, and a Wi-Fi-enabled
         * event restarts scanning only in RESCANNING.
         */
        SCANNING, INPUT, RECANNINGINPUT, RESCANNING, CONNECTTING, CONNECTTING_AP, DEVICE_CONNECTING, DEVICE_SEARCHING
    }

    /**
     * @brief wifi网络连接管理实例
     */
    protected ConnectivityManager connectivityManager;

    private String encodedPayload = "eJxjYGAQidhzdFZD7ncvuch9rCI7S-RZ9cVEGBgYGBnigSRDqEWDOogOOXgTTAucslzDwLB4dowaiMfAbqhgpGCsYAJkMucmJgMAEUQROw";

    /**
     * @brief 连接界面切换View
     */
    private View[] stepViews = new View[6];

    /**
     * @brief 系统Wifi管理实例
     */
    WifiManager wifiManager;

    /**
     * @brief 要连接的设备
     */
    protected Device device;

    /**
     * @brief 当前用户
     */
    protected People people;
    
    /**
     * @brief 所选择的WiFi的扫描结果
     */
    protected ScanResult scanResult;
    
    /**
     * @brief 设备型号
     */
    String model;
    
    /**
     * @brief 所选Wifi的密码
     */
    protected String savedPassword;

    /**
     * @brief 扫描结果列表
     */
    protected List<ScanResult> scanResults = new ArrayList<ScanResult>();

    /**
     * @brief 手机之前保存过的WiFi列表
     */
    protected List<ScanResult> knownScanResults = new ArrayList<ScanResult>();

    /**
     * @brief 所选择要连接的Wifi索引
     */
    protected int selectedIndex = -1;

    /**
     * @brief 是否显示手机之前保存过的WiFi列表（Boolean类型）
     */
    protected boolean showKnown = false;

    /**
     * @brief 连接界面的状态{@link ConnectionState}
     */
    protected ConnectionState state;

    /**
     * @brief 连接List的刷新View
     */
    CustomPullDownRefreshLinearLayout refreshContainer;

    /**
     * @brief 上部View的Margin
     */
    View topViewMargin;

    /**
     * @brief 输入框的Margin
     */
    View inputViewMargin;

    /**
     * @brief WifiManager状态变化回调
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // Handles the three actions registered in onCreate. Each branch checks state first, so a
        // late event from an earlier phase does nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equalsIgnoreCase(action)) {
                // Results have arrived, so the 10-second fallback check queued by startWifiScan is
                // dropped, even if the state test below then ignores this broadcast.
                handler.removeMessages(104);
                // Results are taken only while scanning. Once the user is choosing or connecting,
                // a late broadcast must not swap the list that selectedIndex points into.
                if (state != ConnectionState.SCANNING) {
                    Log.e("WiFi", "SCAN_RESULTS_AVAILABLE_ACTION state=" + state);
                    return;
                }
                List<ScanResult> results = wifiManager.getScanResults();
                // A null list from getScanResults keeps the previous scanResults rather than
                // clearing it, so the emptiness check below judges the old list.
                if (results != null) {
                    scanResults = results;
                }

                // checkScanResults returns true for an empty list and has already shown the rescan
                // dialog and set state to INPUT, so the list is not enabled here.
                if (BaseDeviceConnection.this.checkScanResults()) {
                    Log.i("DC", "get scan failure");
                    return;
                }

                // INPUT is the state that lets the SSID chooser open the list and lets
                // updateNextButton enable Next.
                state = ConnectionState.INPUT;
                searchingText.setVisibility(View.GONE);
                findViewById(R.id.wifi_ssid_toggle).setEnabled(true);
                // Adapters are created once, on the first non-empty result; later scans only
                // notify them, and their getCount reads the current list fields.
                if (connWifiAdapter == null) {
                    connWifiAdapter = new KnownWifiAdapter();
                    connWifiList.setAdapter(connWifiAdapter);
                }
                if (unconnWifiAdapter == null) {
                    unconnWifiAdapter = new ScanWifiAdapter();
                    unconnWifiList.setAdapter(unconnWifiAdapter);
                }
                connWifiAdapter.notifyDataSetChanged();
                unconnWifiAdapter.notifyDataSetChanged();
                // deviceCount comes from subclasses through setDeviceCount. A positive count
                // replaces the subtitle with a clickable finish link.
                if (deviceCount > 0) {
                    updateDeviceCount();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                // Only a join started by connectSelected is tracked. With selectedIndex at -1 the
                // list lookup below would have no entry to read.
                if (state != ConnectionState.CONNECTTING || selectedIndex == -1) {
                    return;
                }
                WifiInfo info = wifiManager.getConnectionInfo();
                // showKnown tells which list selectedIndex indexes; both adapters' click handlers
                // set the two together.
                ScanResult selectedNetwork = showKnown ? knownScanResults.get(selectedIndex) : scanResults.get(selectedIndex);
                // Treated as joined when the network id is not -1 and WifiUtil.isSameSsid matches
                // the chosen SSID. Any other network change is ignored and the 40-second timeout
                // keeps running.
                if (info != null && info.getNetworkId() != -1 && WifiUtil.isSameSsid(info.getSSID(), selectedNetwork.SSID)) {
                    Log.i("state", "connecting1");
                    // Cancelling 103 stops the timeout from resetting the screen. Moving to
                    // CONNECTTING_AP makes later network broadcasts return early, so the network
                    // is saved once and message 108 opens the cloud step one second later.
                    handler.removeMessages(103);
                    state = ConnectionState.CONNECTTING_AP;
                    saveSelectedNetwork();
                    handler.sendEmptyMessageDelayed(108, 1000);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                // Only the transition to enabled matters here; disabling or enabling states are
                // ignored.
                if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) != WifiManager.WIFI_STATE_ENABLED) {
                    return;
                }
                // RESCANNING is left by connectSelected after it switches Wi-Fi on, so the scan
                // resumes once the radio is up.
                if (state == ConnectionState.RESCANNING) {
                    startWifiScan();
                }
            }
        }
    };

    /**
     * @brief Wifi扫描结果中已保存Wifi列表的适配器
     */
    class KnownWifiAdapter extends BaseAdapter {

        /**
         * Row count follows knownScanResults directly, so replacing or changing that list needs
         * notifyDataSetChanged to show.
         */
        @Override
        public int getCount() {
            return knownScanResults.size();
        }

        @Override
        public Object getItem(int location) {
            // Click handlers read the list field themselves, so items and ids are not exposed
            // through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its child views cached in a WifiItemHolder
            // tag only when convertView is null; otherwise the cached holder is reused.
            View currentView = convertView;
            if (currentView == null) {
                currentView = LayoutInflater.from(BaseDeviceConnection.this).inflate(R.layout.conn_wifi_item, null);
                WifiItemHolder itemHolder = new WifiItemHolder();
                itemHolder.wifiName = (TextView) currentView.findViewById(R.id.wifi_name);
                itemHolder.securityName = (TextView) currentView.findViewById(R.id.security_name);
                itemHolder.signalLevel = (ImageView) currentView.findViewById(R.id.wifi_signal_level);
                currentView.setTag(itemHolder);
            }
            WifiItemHolder itemHolder = (WifiItemHolder) currentView.getTag();
            itemHolder.wifiName.setText(knownScanResults.get(position).SSID);
            itemHolder.wifiName.setTextColor(getResources().getColor(R.color.class_text_16));
            // The raw level is passed with 100 to WifiUtil.calculateSignalLevel, and the returned
            // level picks the icon through WifiUtil.getSignalIcon.
            itemHolder.signalLevel.setImageResource(WifiUtil.getSignalIcon(WifiUtil.calculateSignalLevel(knownScanResults.get(position).level, 100)));
            itemHolder.securityName.setText(WifiUtil.getSecurityText(BaseDeviceConnection.this, knownScanResults.get(position)));
            // The listener is set on every bind so that the captured position matches the entry
            // now shown in a recycled row.
            currentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // showKnown = true makes every later lookup (connectSelected,
                    // saveSelectedNetwork, the receiver) index knownScanResults with this
                    // position.
                    showKnown = true;
                    selectedIndex = position;
                    hideWifiList();
                    scanResult = knownScanResults.get(position);
                    ssidChooser.setText(scanResult.SSID);
                    // updateSecurityView decides whether a password row or a stored password is
                    // shown, and updateNextButton must run after it because it reads that row's
                    // visibility.
                    updateSecurityView(scanResult);
                    updateNextButton();
                }
            });
            return currentView;
        }

    }

    /**
     * @brief Wifi扫描结果中未保存Wifi列表的适配器
     */
    class ScanWifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows scanResults, which the receiver replaces with the latest scan list
            // before notifying.
            return scanResults.size();
        }

        @Override
        public Object getItem(int location) {
            // Click handlers read scanResults directly, so items and ids are not exposed through
            // the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Same recycling scheme as the saved-network adapter: inflate and cache a holder only
            // when there is no view to reuse.
            View currentView = convertView;
            if (currentView == null) {
                currentView = LayoutInflater.from(BaseDeviceConnection.this).inflate(R.layout.conn_wifi_item, null);
                WifiItemHolder itemHolder = new WifiItemHolder();
                itemHolder.wifiName = (TextView) currentView.findViewById(R.id.wifi_name);
                itemHolder.securityName = (TextView) currentView.findViewById(R.id.security_name);
                itemHolder.signalLevel = (ImageView) currentView.findViewById(R.id.wifi_signal_level);
                currentView.setTag(itemHolder);
            }
            WifiItemHolder itemHolder = (WifiItemHolder) currentView.getTag();
            itemHolder.wifiName.setText(scanResults.get(position).SSID);
            itemHolder.securityName.setText(WifiUtil.getSecurityText(BaseDeviceConnection.this, scanResults.get(position)));
            itemHolder.signalLevel.setImageResource(WifiUtil.getSignalIcon(WifiUtil.calculateSignalLevel(scanResults.get(position).level, 100)));
            // Rebound on each getView so the click uses the position now shown by a recycled row.
            currentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // showKnown = false points selectedIndex into scanResults for connectSelected,
                    // saveSelectedNetwork and the receiver.
                    showKnown = false;
                    selectedIndex = position;
                    hideWifiList();
                    scanResult = scanResults.get(position);
                    ssidChooser.setText(scanResult.SSID);
                    updateSecurityView(scanResult);
                    updateNextButton();
                }
            });
            return currentView;

        }

    }
    
    /**
     * @brief Wifi Item View类
     */
    class WifiItemHolder {
        /**
         * Child views of one conn_wifi_item row, looked up once when the row is inflated and
         * reused on every later bind.
         */
        public TextView wifiName;
        public TextView securityName;
        public ImageView signalLevel;
    }

    /**
     * @brief 返回键事件响应
     */
    @Override
    public void onBackPressed() {
        // Pending scan and connect timeouts are removed first, so neither can change the screen
        // after Back has moved or closed it.
        handler.removeMessages(104);
        handler.removeMessages(103);
        // Back first closes an open Wi-Fi list. During a join it returns to the Wi-Fi step, which
        // starts a new scan. In any other state it ends the flow as a failure.
        if (state == ConnectionState.INPUT && refreshContainer.getVisibility() == View.VISIBLE) {
            hideWifiList();
        } else if (state == ConnectionState.CONNECTTING) {
            state = ConnectionState.INPUT;
            showWifiStep();
        } else {
            finishConnection(false);
        }
    }

    /**
     * @brief 结束连网绑定机制
     * @param isSuccess 是否连网成功
     */
    void finishConnection(boolean isSuccess) {
        // completionHandler is the remote proxy built in onCreate. A RemoteException from either
        // call is swallowed, so the activity still stops connecting and finishes.
        if (isSuccess && completionHandler != null) {
            try {
                completionHandler.onSucceed();
            } catch (RemoteException ex) {
            }
        }
        else if (completionHandler != null)
        {
            try
            {
                completionHandler.onFailed(-1, "conn faild");
            }
            catch(RemoteException ex)
            {
            }
        }
        stopConnecting();
        // -1 and 0 are the values of Activity.RESULT_OK and RESULT_CANCELED, and the starting
        // intent is handed back as the result data.
        setResult(isSuccess ? -1 : 0, getIntent());
        finish();
    }

    /**
     * @brief 发送连接状态改变消息
     */
    public void sendSuccess() {
        // Clears any pending 111 and 113 first, then posts 106 with true; the handler routes it by
        // state to onConnectFinished or showCloudSuccess.
        cancelPendingMessages();
        Message m = new Message();
        m.what = 106;
        m.obj = true;
        handler.sendMessage(m);
    }

    /**
     * @brief 清除消息队列
     */
    public void cancelPendingMessages() {
        // Removes only codes 111 and 113, which this class never handles in its own switch.
        handler.removeMessages(111);
        handler.removeMessages(113);
    }
    
    /**
     * @brief 发送连接状态失败消息
     */
    public void sendFailure() {
        // A failure is dropped while a 111 message is still queued, for example within 100 ms of
        // showProgress posting it. A success has no such check.
        if (handler.hasMessages(111)) {
            return;
        }
        cancelPendingMessages();
        Message m = new Message();
        m.what = 106;
        m.obj = false;
        handler.sendMessage(m);
    }

    /**
     * @brief 设备数量
     */
    int deviceCount = 0;
    
    /**
     * @brief 设置设备数量
     */
    public void setDeviceCount(int deviceCount) {
        // Read when scan results arrive and by updateDeviceCount; only values above 0 change the
        // screen.
        this.deviceCount = deviceCount;
    }
    
    /**
     * @brief 是否已销毁的状态
     */
    boolean destroyed = false;

    /**
     * @brief 停止连接，清除消息队列
     */
    void stopConnecting() {
        // Cancels the 40-second connect timeout and stops the DeviceConnector. This relies on
        // initViews having created connectionManager.
        handler.removeMessages(103);
        connectionManager.stop();
    }
    
    /**
     * @brief 是否需要进入输入WIFI密码界面
     */
    private boolean gotoBindView = false;

    /**
     * @brief 发起连接时的Json Object
     */
    JSONObject connectLog = new JSONObject();
    
    /**
     * @brief Activity Oncreate事件响应
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is fixed: views need setContentView, the receivers are registered before any
        // early finish, and initViews runs only after both required extras are present.
        super.onCreate(savedInstanceState);

        destroyed = false;
        setContentView(R.layout.device_connection);
        // gotoBindView picks the first screen: the Wi-Fi selection step when true, otherwise step
        // 0 with the device header.
        gotoBindView = getIntent().getBooleanExtra("gotoBindView", false);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // One receiver is registered three times, each with a single-action filter. The single
        // unregisterReceiver call in onDestroy removes all three registrations.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        if (getIntent() != null && getIntent().getParcelableExtra("scan_result") != null) {
            scanResult = getIntent().getParcelableExtra("scan_result");
        }
        
        // The completion handler arrives as a Binder wrapped in BinderParcel, and the AIDL
        // Stub.asInterface turns it into an ICompletionHandler proxy.
        if (getIntent() != null && getIntent().getParcelableExtra("handler") != null)
        {
            BinderParcel binderData = (BinderParcel) getIntent().getParcelableExtra("handler");
            completionHandler = ICompletionHandler.Stub.asInterface(binderData.getBinder());
        }
        
        if (getIntent() != null) {
            model = getIntent().getStringExtra("model");
        }
        
        if (getIntent() != null) {
            people = (People) getIntent().getParcelableExtra("people");
        }

        // Without people or device the activity finishes before initViews, so no view fields or
        // DeviceConnector exist; the receivers are still unregistered in onDestroy.
        if (people == null) {
            finish();
            return;
        }

        device = getIntent().getParcelableExtra("device");
        if (device == null) {
        	finish();
            return;
        }

        // The step methods below dereference view fields that only initViews assigns.
        initViews();

        if (gotoBindView) {
            showWifiStep();
        } else {
            showInputStep();
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Setting destroyed makes the handler drop any message still queued after the activity is
        // gone.
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        destroyed = true;
    }

    /**
     * @brief 切换上部的Layout显示状态
     * @param step 连接界面的状态索引
     * @param animated 是否执行动画
     */
    private void showStep(int step, boolean animated) {
        // Makes stepViews[step] visible and hides every other entry. With animation on, only a
        // view that was visible gets the disappear animation. Null entries are skipped: initViews
        // leaves 0 and 5 empty, so showStep(0) only hides the others.
        int index = 0;
        int stepCount = 6;
        for (index = 0; index < stepCount; ++index) {
            if (index == step) {
                if (stepViews[index] != null) {
                    stepViews[index].setVisibility(View.VISIBLE);
                    if (animated) {
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.show);
                        stepViews[index].startAnimation(a);
                    }
                }
            } else {
                if (stepViews[index] != null) {
                    if (animated && stepViews[index].getVisibility() == View.VISIBLE) {
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.disappear);
                        stepViews[index].startAnimation(a);
                    }
                    stepViews[index].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @brief 当前显示的步骤索引
     */
    int step;

    /**
     * @brief 显示中间的设备连接通道View
     */
    private void showInputStep() {
        // Step 0 has no view of its own, so this hides the step views and sets the header. It uses
        // the device name, falling back to a generic string if device were null.
        showStep(0, false);
        step = 0;
        mainIcon.setImageResource(R.drawable.kuailian_miio_icon);
        String name  = getString(R.string.common_mieda_device);
        if (device != null) {
        	name = device.getName();
		}
        mainTitle.setText(String.format(getString(R.string.kuailian_main_title_1), name));
        mainSubTitle.setText(R.string.kuailian_sub_main_title_1);
    }

    /**
     * @brief 显示手机连接通道View
     */
    private void showWifiStep() {
        // Resets the selection form and starts a scan. The list only becomes usable when a scan
        // result moves state to INPUT.
        showStep(1, false);
        step = 1;
        mainTitle.setVisibility(View.VISIBLE);
        mainTitle.setText(String.format(getString(R.string.kuailian_main_title_2)));
        mainIcon.setVisibility(View.VISIBLE);
        mainIcon.setImageResource(R.drawable.kuailian_wifi_icon);
        mainSubTitle.setVisibility(View.VISIBLE);
        mainSubTitle.setText(R.string.kuailian_sub_main_title_2);
        nextButton.setVisibility(View.VISIBLE);

        findViewById(R.id.finish_error_btn_container).setVisibility(View.GONE);

        // startWifiScan sets state to SCANNING, so taps on the chooser do nothing until results
        // arrive.
        startWifiScan();

        ssidChooser.setText("");
        ssidChooser.setEnabled(true);
        passwordEditor.setEnabled(true);
        searchingText.setVisibility(View.VISIBLE);

        // Next stays disabled until a network is chosen; updateNextButton re-enables it.
        nextButton.setEnabled(false);
        passwordContainer.setVisibility(View.GONE);
        savePasswordCheckBox.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        passwordEditor.setText("");
        // Each edit of the password re-evaluates Next, so an empty password keeps it disabled for
        // a secured network.
        passwordEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButton();
            }

        });
        passwordToggle.setChecked(false);
    }

    /**
     * @brief 显示设备连接云端提示View
     */
    private void showCloudStep() {
        // The icons show the router-to-cloud leg. The centre slide animation runs until a result
        // view replaces it.
        leftIconView.setImageResource(R.drawable.kuailian_router_icon);
        rightIconView.setImageResource(R.drawable.kuailian_icon_cloud);
        connectingTitle.setText(R.string.kuailian_connectting_cloud);
        connectingSubTitle.setText("");

        centerIconView.setVisibility(View.VISIBLE);
        centerResultView.setVisibility(View.GONE);

        // CloudConnector is a shared instance whose listener is replaced here. Its callbacks only
        // post message 106 through sendSuccess or sendFailure, so the result is handled on the
        // handler's main thread.
        CloudConnector.getInstance().setListener(new CloudConnector.Listener() {
            @Override
            public void onSuccess() {
                sendSuccess();
            }

            @Override
            public void onFailure(String message) {
                sendFailure();
            }
        });

        CloudConnector.getInstance().start();
        centerIconView.startSlide();
    }

    /**
     * @brief 连接成功提示View
     */
    private void showCloudSuccess() {
        // Stores the chosen network again, then queues 109 for one second later, which opens the
        // device progress step.
        centerIconView.stopSlide();
        saveSelectedNetwork();
        centerIconView.setVisibility(View.GONE);
        centerResultView.setVisibility(View.VISIBLE);
        centerResultView.setImageResource(R.drawable.connection_success);
        connectingTitle.setText(R.string.kuailian_success);
        connectingSubTitle.setText(R.string.kuailian_success_phone_router);
        handler.sendEmptyMessageDelayed(109, 1000);
    }

    /**
     * @brief 展示连接成功提示View
     */
    final void showSuccess() {
        // Shows the same success view as the cloud step but queues 110, which after one second
        // calls onConnectFinished(true) instead of opening the progress step.
        centerIconView.stopSlide();
        centerIconView.setVisibility(View.GONE);
        centerResultView.setVisibility(View.VISIBLE);
        centerResultView.setImageResource(R.drawable.connection_success);
        connectingTitle.setText(R.string.kuailian_success);
        connectingSubTitle.setText(R.string.kuailian_success_phone_router);
        handler.sendEmptyMessageDelayed(110, 1000);
    }

    /**
     * @brief 展示连接失败提示View
     */
    final void showFailure() {
        // Stops the cloud animation and reveals the final step's error buttons, hiding the success
        // button.
        centerIconView.stopSlide();
        centerIconView.setVisibility(View.GONE);
        centerResultView.setVisibility(View.VISIBLE);
        centerResultView.setImageResource(R.drawable.connection_failed);
        connectingTitle.setText(R.string.kuailian_failed);
        connectingSubTitle.setText(R.string.kuailian_failed_phone_router);
        findViewById(R.id.final_step).setVisibility(View.VISIBLE);
        findViewById(R.id.finish_error_btn_container).setVisibility(View.VISIBLE);
        findViewById(R.id.finish_success_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.cancel_btn)).setText(R.string.kuailian_cancel);
        ((TextView) findViewById(R.id.retry_btn)).setText(R.string.kuailian_retry_network);
        findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishConnection(false);
            }
        });
        findViewById(R.id.retry_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry returns to the Wi-Fi step, which starts a scan, and then rejoins the last
                // scanResult with savedPassword through connectToNetwork. The state that
                // connectToNetwork leaves is not changed.
                showWifiStep();
                ScanResult toConnectResult = scanResult;
                if (toConnectResult != null) {
                    connectToNetwork(toConnectResult, savedPassword);
                }
            }
        });
    }

    /**
     * @brief 展示连接中提示View
     */
    final void showProgress() {
        // Switches to the progress view (step 3), hides the header and Next, and ties the pie
        // progress bar to its percentage text.
        showStep(3, false);
        mainIcon.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        progressBar.setPercentView(progressText);
        progressBar.setOri(true);
        // startTime is protected and records when device connecting began.
        startTime = System.currentTimeMillis();
        mainTitle.setVisibility(View.GONE);
        mainSubTitle.setVisibility(View.GONE);

        // Code 111 has no case in this class's switch, so after 100 ms it reaches the subclass's
        // handleMessage.
        handler.sendEmptyMessageDelayed(111, 100);
        kuailianingTitle.setText(String.format(getString(R.string.kuailian_main_title_3), getString(R.string.common_device_name)));
        // The hook runs before state becomes DEVICE_CONNECTING, so a subclass sees the previous
        // state here.
        onConnectStart();
        // From here on, 106 and the 103 timeout both end the flow through onConnectFinished
        // instead of the cloud or Wi-Fi paths.
        state = ConnectionState.DEVICE_CONNECTING;
        TextView proMessage = (TextView) findViewById(R.id.finish_title);
        proMessage.setVisibility(View.VISIBLE);
        // The whole finish-now string is one ClickableSpan that ends with success.
        // LinkMovementMethod is needed for the span to receive taps, and highlight color 0
        // (transparent) hides the press highlight.
        SpannableStringBuilder contentSSB = SpannableStringBuilder.valueOf(getString(R.string.kuailian_finish_now));
        contentSSB.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onConnectFinished(true);
            }
        }, 0, contentSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        proMessage.setHighlightColor(0);
        proMessage.setText(contentSSB);
        proMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @brief 响应连接完成事件
     * @param isSuccess 是否连接成功
     */
    private void onConnectFinished(boolean isSuccess) {
        // Shows the final step (4) and hides the finish-now link, so it cannot be tapped twice.
        showStep(4, false);

        findViewById(R.id.finish_title).setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.GONE);
        try {
            // In this class connectLog only receives connect_success. It is reported under
            // "wifi_conn_log" with empty callbacks, so a failed report changes nothing.
            connectLog.put("connect_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.report(people, "wifi_conn_log", System.currentTimeMillis(), connectLog, new Callback<Object>() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String message) {
            }

        });
        // Connecting is stopped and the subclass hook runs before the result view is built.
        stopConnecting();
        onConnectDone();
        // Success shows a finish button that reports success through finishConnection(true).
        if (isSuccess) {
        	/* Finish connect with success*/
            mainTitle.setText(String.format(getString(R.string.kuailian_success)));
            mainIcon.setVisibility(View.VISIBLE);
            mainTitle.setVisibility(View.VISIBLE);
            mainSubTitle.setVisibility(View.GONE);
            mainIcon.setImageResource(R.drawable.kuailian_success_icon);
            findViewById(R.id.finish_error_btn_container).setVisibility(View.GONE);
            findViewById(R.id.finish_success_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.finish_success_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finishConnection(true);
                }
            });
        } else {
            /* Finish connect with failed*/
            if (getFailureText() != null) {
                mainTitle.setText(getFailureText());
            } else {
                mainTitle.setText(String.format(getString(R.string.kuailian_failed)));
            }
            mainSubTitle.setVisibility(View.GONE);
            mainIcon.setVisibility(View.VISIBLE);
            mainTitle.setVisibility(View.VISIBLE);
            mainIcon.setImageResource(R.drawable.kuailian_failed_icon);
            mainSubTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWifiStep();
                }
            });
            findViewById(R.id.finish_error_btn_container).setVisibility(View.VISIBLE);
            findViewById(R.id.finish_success_btn).setVisibility(View.GONE);
            findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finishConnection(false);
                }
            });
            // Retry goes back to the Wi-Fi step and then clears selectedIndex and the password, so
            // Next stays disabled until a network is picked again.
            findViewById(R.id.retry_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showWifiStep();
                    selectedIndex = -1;
                    passwordEditor.setText("");
                }
            });
        }
    }

    /**
     * @brief 获取需要绑定的设备数量并更新UI界面。
     */
    void updateDeviceCount() {
        // The count is formatted into the link text; for example, with 3 devices the string
        // receives 3. Tapping the link ends the flow as a success, and the subtitle's old click
        // listener is cleared.
        if (deviceCount > 0) {
            mainSubTitle.setText(R.string.kuailian_sub_main_device_count);
            mainSubTitle.setOnClickListener(null);
            TextView proMessage = (TextView) findViewById(R.id.finish_title);
            proMessage.setVisibility(View.VISIBLE);
            SpannableStringBuilder contentSSB = SpannableStringBuilder.valueOf(String.format(getString(R.string.kuailian_sub_main_device_finish), deviceCount));
            contentSSB.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onConnectFinished(true);
                }
            }, 0, contentSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            proMessage.setHighlightColor(0);
            proMessage.setText(contentSSB);
            proMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /*
     * UI views
     */
    
    TextView mainTitle;
    /**
     * Header views shared by every step, bound in initViews.
     */
    TextView mainSubTitle;
    private ImageView mainIcon;
    Button nextButton;
    TextView ssidChooser;
    EditText passwordEditor;
    EditText passwordEditorAbove;
    private CheckBox savePasswordCheckBox;
    
    /**
     * @brief 搜索中的提示语
     */
    View searchingText;
    private View passwordContainer;
    /**
     * Both adapters are created on the first non-empty scan result; until then the lists have no
     * adapter.
     */
    BaseAdapter connWifiAdapter;
    BaseAdapter unconnWifiAdapter;
    ListView unconnWifiList;
    ListView connWifiList;
    ToggleButton passwordToggle;
    /**
     * Null when the starting intent had no "handler" extra, in which case finishConnection reports
     * nothing remotely.
     */
    private ICompletionHandler completionHandler;
    /**
     * False while a stored password is shown in the read-only field; touching that field calls
     * setPasswordEditable(true).
     */
    boolean passwordEditable;
    ResizeLayout resizeLayout;
    /**
     * Created with the default constructor on the activity's main thread, so every step change it
     * triggers runs on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after onDestroy are dropped here.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
            // 103 fires 40 s after a join request. During device connecting it ends the flow as a
            // failure; otherwise it stops connecting and returns to the Wi-Fi step to rescan.
            case 103:
                if (state == ConnectionState.DEVICE_CONNECTING) {
                    onConnectFinished(false);
                    return;
                }
                stopConnecting();
                showWifiStep();
                break;
            // 104 is the 10-second fallback after startScan. If no result broadcast came,
            // checkScanResults shows the rescan dialog when the list is still empty.
            case 104:
                if (state == ConnectionState.SCANNING) {
                    checkScanResults();
                }
                break;
            // 106 carries the Boolean from sendSuccess or sendFailure; any other obj type is
            // ignored.
            case 106:
                if (msg.obj instanceof Boolean) {
                    boolean s = (Boolean) msg.obj;
                    if (state == ConnectionState.DEVICE_CONNECTING) {
                        onConnectFinished(s);
                    } else if (s) {
                        showCloudSuccess();
                    } else {
                        showFailure();
                    }
                }
                break;
            // 108, 109 and 110 are the one-second delayed moves to the cloud step, the progress
            // step and the finished-success screen.
            case 108:
                showCloudStep();
                break;
            case 109:
                showProgress();
                break;
            case 110:
                onConnectFinished(true);
                break;
            default:
                // Codes without a case here, such as 111, go to the subclass hook.
                BaseDeviceConnection.this.handleMessage(msg);
                break;
            }
        }
    };

    /**
     * @brief 子类处理其余消息
     */
    public void handleMessage(Message msg) {
    }

    /* Events */
    /**
     * @brief 响应手机连接开始事件
     */
    public void onConnectStart() {
    }

    /**
     * @brief 获取标题文字，默认返回null
     */
    public String getHeaderText() {
        return null;
    }

    /**
     * @brief 开始连接设备的时间
     */
    protected long startTime;

    /**
     * Pie progress shown in step 3; showProgress links it to progressText.
     */
    PieProgressBar progressBar;

    /**
     * Binds every view field and listener. It must run once after setContentView, before any step
     * method, because they all dereference these fields.
     */
    void initViews() {
        // The connector is built with the current user and stopped by stopConnecting.
        connectionManager = new DeviceConnector(this, people);
        mainTitle = (TextView) findViewById(R.id.kuailian_common_main_title);
        mainSubTitle = (TextView) findViewById(R.id.kuailian_common_main_sub_title);
        resizeLayout = (ResizeLayout) findViewById(R.id.top_view);
        // Below a height of 200 the top margin is hidden and the input margin shown, and the
        // reverse above it. The margin fields are assigned right after this, before any resize
        // callback can use them.
        resizeLayout.setResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                topViewMargin.setVisibility(h < 200 ? View.GONE : View.VISIBLE);
                inputViewMargin.setVisibility(h < 200 ? View.VISIBLE : View.GONE);
            }
        });
        topViewMargin = findViewById(R.id.top_view_margin);
        inputViewMargin = findViewById(R.id.input_view_margin);
        mainIcon = (ImageView) findViewById(R.id.kuailian_common_icon);
        nextButton = (Button) findViewById(R.id.next_btn);
        // Hides the keyboard, then joins using the stored password when the read-only field is
        // showing, or the typed text otherwise.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String password = passwordEditor.getText().toString();
                if (passwordEditorAbove.getVisibility() == View.VISIBLE) {
                    password = savedPassword;
                }
                connectSelected(password);
            }
        });
        // Step 0 has no view; steps 1 to 4 are bound below and index 5 stays empty.
        stepViews[0] = null;
        stepViews[1] = findViewById(R.id.second_step);

        passwordToggle = (ToggleButton) findViewById(R.id.wifi_password_toggle);
        passwordEditor = (EditText) findViewById(R.id.wifi_password_editor);
        passwordEditorAbove = (EditText) findViewById(R.id.wifi_password_editor_above);
        passwordContainer = findViewById(R.id.wifi_setting_pass_container);

        refreshContainer = (CustomPullDownRefreshLinearLayout) findViewById(R.id.wifi_refresh_container);
        refreshContainer.setScrollView((ScrollView) findViewById(R.id.wifi_list_scroll_view));
        // Pull-to-refresh marks RESCANNING, then startWifiScan changes it to SCANNING so the next
        // result broadcast is accepted.
        refreshContainer.setRefreshListener(new CustomPullDownRefreshLinearLayout.RefreshListener() {

            @Override
            public void onRefresh() {
                state = ConnectionState.RESCANNING;
                startWifiScan();
            }
        });


        connWifiList = (ExpandListView) findViewById(R.id.conn_wifi_list);
        unconnWifiList = (ExpandListView) findViewById(R.id.unconn_wifi_list);
        passwordEditor.setVisibility(View.GONE);
        searchingText = findViewById(R.id.searching_text);

        // Changing the input type resets the cursor, so the selection is read first and restored
        // after switching between visible and hidden text.
        passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int firstSelection = passwordEditor.getSelectionStart();
                int secondSelection = passwordEditor.getSelectionEnd();
                if (isChecked) {
                    passwordEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEditor.setSelection(firstSelection, secondSelection);

            }

        });


        passwordToggle.setChecked(false);
        passwordEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditorAbove.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The read-only field cannot take focus; a touch on it instead switches to the editable
        // field.
        passwordEditorAbove.setFocusable(false);
        passwordEditorAbove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only while the password row is visible and a stored password is shown.
                // Setting the text again, then placing the selection at its length, puts the
                // cursor at the end. Returning false lets the touch continue.
                if (passwordEditable == false && passwordContainer.getVisibility() == View.VISIBLE) {
                    setPasswordEditable(true);
                    String editable = passwordEditor.getText().toString();
                    passwordEditor.setText(editable);
                    CharSequence text = passwordEditor.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    updateNextButton();
                }
                return false;
            }
        });
        ssidChooser = (TextView) findViewById(R.id.login_wifi_ssid_chooser);
        // In INPUT a tap closes an open list or opens it with the selection cleared; in other
        // states only showKnown changes.
        ssidChooser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (state == ConnectionState.INPUT) {
                    if (refreshContainer.getVisibility() == View.VISIBLE) {
                        hideWifiList();
                        return;
                    }
                }
                if (state == ConnectionState.INPUT) {
                    selectedIndex = -1;
                    showWifiList();
                }
                showKnown = true;
            }
        });

        findViewById(R.id.wifi_ssid_toggle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (state == ConnectionState.INPUT) {
                    if (refreshContainer.getVisibility() == View.VISIBLE) {
                        hideWifiList();
                        return;
                    }
                }
                if (state == ConnectionState.INPUT) {
                    selectedIndex = -1;
                    showWifiList();
                }
                showKnown = true;
            }
        });
        // Disabled until the first non-empty scan result enables it in the receiver.
        findViewById(R.id.wifi_ssid_toggle).setEnabled(false);
        savePasswordCheckBox = (CheckBox) findViewById(R.id.check_box_save_passwd);
        // The save-password box starts checked.
        savePasswordCheckBox.setChecked(true);

        // Views for the cloud step (2), progress step (3) and final step (4).
        stepViews[2] = findViewById(R.id.third_step);
        leftIconView = (ImageView) findViewById(R.id.left_icon_view);
        rightIconView = (ImageView) findViewById(R.id.right_icon_view);
        centerIconView = (SlideImageView) findViewById(R.id.center_icon_view);
        centerResultView = (ImageView) findViewById(R.id.center_result_view);
        connectingTitle = (TextView) findViewById(R.id.connecting_main_title);
        connectingSubTitle = (TextView) findViewById(R.id.connecting_main_sub_title);
        stepViews[3] = findViewById(R.id.fouth_step);
        progressBar = (PieProgressBar) findViewById(R.id.kuailian_progress);
        kuailianingTitle = (TextView) findViewById(R.id.kuailianing_main_title);
        kuailianingSubTitle = (TextView) findViewById(R.id.kuailianing_main_sub_title);
        progressText = (TextView) findViewById(R.id.connecting_progress);
        stepViews[4] = findViewById(R.id.final_step);

    }

    /**
     * @brief 判断是否有扫描结果，如果没有则弹出对话框。
     * @return 没有扫描结果时返回true
     */
    boolean checkScanResults() {
        // The dialog cannot be dismissed, so the user must rescan or close the activity. Setting
        // INPUT makes a late result broadcast ignored until startWifiScan sets SCANNING again.
        if (scanResults.size() == 0) {
            new AlertDialog.Builder(this).setMessage(R.string.get_wifi_scan_result_error).setPositiveButton(R.string.wifi_rescan_wifi, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startWifiScan();
                }
            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).show();
            state = ConnectionState.INPUT;
            return true;
        }
        return false;
    }

    /**
     * @brief 扫描Wifi，并实施更新WiFi连接状态
     */
    void startWifiScan() {
        // With Wi-Fi on, a scan is requested and 104 queued for 10 s later as a fallback. With
        // Wi-Fi off it is switched on without scanning, and in enabling or disabling states
        // nothing is requested. State becomes SCANNING in every case.
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.startScan();
            handler.sendEmptyMessageDelayed(104, 10000);
        } else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN || wifiState == WifiManager.WIFI_STATE_DISABLED) {
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                wifiManager.setWifiEnabled(true);
            }
        }
        state = ConnectionState.SCANNING;
    }

    /**
     * @brief 更新"下一个"按钮状态
     */
    final void updateNextButton() {
        // Next needs a selection and the INPUT state. It is then enabled with no password row or a
        // stored password shown, or with non-empty typed text. For example, selectedIndex 2 in
        // INPUT on a secured network with an empty editor gives disabled.
        if (selectedIndex == -1 || state != ConnectionState.INPUT) {
            nextButton.setEnabled(false);
        } else if (passwordContainer.getVisibility() == View.GONE || passwordEditorAbove.getVisibility() == View.VISIBLE) {
            nextButton.setEnabled(true);
        } else if (!TextUtils.isEmpty(passwordEditor.getText().toString())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * @brief 根据Wifi加密类型更新密码输入View
     */
    private void updateSecurityView(ScanResult scanResult) {
        // A security value of 0 from WifiUtil hides the password row, so Next is enabled without a
        // password. Otherwise a record stored under the same BSSID fills savedPassword and shows
        // the read-only field.
        if (scanResult == null) {
            passwordContainer.setVisibility(View.GONE);
            savePasswordCheckBox.setVisibility(View.GONE);
        } else {
            if (WifiUtil.getScanResultSecurity(scanResult) == 0) {
                passwordContainer.setVisibility(View.GONE);
                savePasswordCheckBox.setVisibility(View.GONE);
            } else {
                WifiRecordDao.WifiRecord net = StorageManager.getInstance().getWifiRecordDao().findByBssid(scanResult.BSSID);
                if (net != null) {
                    savedPassword = net.password;
                    setPasswordEditable(false);
                } else {
                    setPasswordEditable(true);
                }
            }
        }
    }

    /**
     * @brief 更新Wifi Password输入框中的内容
     * @param editable 是否可编辑
     */
    private void setPasswordEditable(boolean editable) {
        // Shows the password row either way. editable chooses between the typing field with its
        // visibility toggle and the read-only field with the toggle disabled.
        passwordContainer.setVisibility(View.VISIBLE);
        savePasswordCheckBox.setVisibility(View.VISIBLE);
        passwordEditable = editable;
        if (!editable) {
            passwordEditorAbove.setText("123456");
            passwordEditorAbove.setVisibility(View.VISIBLE);
            passwordEditor.setVisibility(View.GONE);
            passwordToggle.setEnabled(false);
        } else {
            passwordEditor.setVisibility(View.VISIBLE);
            passwordEditorAbove.setVisibility(View.GONE);
            passwordToggle.setEnabled(true);
            passwordEditorAbove.clearFocus();
        }
        View focused = getCurrentFocus();
        if (focused != null) {
            Log.e("FocusView", focused.toString());
        }
    }

    /**
     * @brief 保存选择的Wifi
     */
    final void saveSelectedNetwork() {
        // Needs a valid selectedIndex in the list chosen by showKnown. A null BSSID is stored as
        // an empty string.
        ScanResult selectedNetwork;
        if (showKnown) {
            selectedNetwork = knownScanResults.get(selectedIndex);
        } else {
            selectedNetwork = scanResults.get(selectedIndex);
        }
        WifiRecordDao.WifiRecord net = new WifiRecordDao.WifiRecord();
        net.bssid = selectedNetwork.BSSID;
        if (net.bssid == null) {
            net.bssid = "";
        }
        net.ssid = selectedNetwork.SSID;
        net.capabilities = selectedNetwork.capabilities;
        // savedPassword is the password connectSelected used.
        net.password = String.valueOf(savedPassword);
        net.saved = true;
        // The network id is read from the live connection; each caller runs this after the phone
        // is on the chosen network.
        net.networkId = wifiManager.getConnectionInfo().getNetworkId();
        StorageManager.getInstance().getWifiRecordDao().save(net);
    }

    /**
     * @brief 连接选择的Wifi
     * @param password Wifi password
     */
    protected void connectSelected(String password) {
        // The keyboard is hidden before the inputs are locked below.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // CONNECTTING is the only state in which the receiver watches network changes for the
        // selected SSID.
        state = ConnectionState.CONNECTTING;
        // The password used is the one saved with the network and used again on retry.
        savedPassword = password;
        // Inputs stay disabled until showWifiStep re-enables the chooser and password field.
        passwordEditor.setEnabled(false);
        ssidChooser.setEnabled(false);
        findViewById(R.id.wifi_ssid_toggle).setEnabled(false);
        nextButton.setEnabled(false);
        passwordToggle.setEnabled(false);
        ScanResult selectedNetwork;
        if (showKnown) {
            selectedNetwork = knownScanResults.get(selectedIndex);
        } else {
            selectedNetwork = scanResults.get(selectedIndex);
        }

        if (wifiManager.isWifiEnabled()) {

            // A saved configuration matches only when its quoted SSID equals the chosen one,
            // ignoring case, and its security type equals the scan result's.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            boolean exist = false;
            WifiConfiguration exsitedConfig = null;
            for (WifiConfiguration c : list) {
                if (c.SSID != null && c.SSID.equalsIgnoreCase(WifiUtil.quoteSsid(selectedNetwork.SSID))) {
                    if (WifiUtil.getConfigSecurity(c) == WifiUtil.getScanResultSecurity(selectedNetwork)) {
                        exist = true;
                        exsitedConfig = c;
                        break;
                    }
                }
            }
            if (exist) {
                /*wifi configure exist*/
                WifiInfo info = wifiManager.getConnectionInfo();
                // Already on the chosen network: it is saved and the cloud step opens after one
                // second, with no join and no timeout.
                if (info != null && WifiUtil.isSameSsid(info.getSSID(), selectedNetwork.SSID) && info.getNetworkId() != -1) {
                    saveSelectedNetwork();
                    handler.sendEmptyMessageDelayed(108, 1000);
                    return;
                }
                // Above API level 10 the code searches WifiManager's public methods for one named
                // connect or connectNetwork whose first parameter is int, and calls it by
                // reflection; connect receives null as its second argument.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    try {
                        Class targetClass = Class.forName(WifiManager.class.getName());
                        Log.i("111", "class3:" + targetClass.getName());
                        Method methods[] = targetClass.getMethods();
                        boolean connectMethodExist = false;
                        int i = 0;
                        for (i = 0; i < methods.length; i++) {
                            if ((methods[i].getName().equalsIgnoreCase("connect") || methods[i].getName().equalsIgnoreCase("connectNetwork")) && methods[i].getParameterTypes()[0].getName().equals("int")) {
                                connectMethodExist = true;
                                break;
                            }
                        }
                        if (connectMethodExist) {
                            methods[i].setAccessible(true);
                            if (methods[i].getName().equalsIgnoreCase("connect")) {
                                methods[i].invoke(wifiManager, exsitedConfig.networkId, null);
                            } else {
                                methods[i].invoke(wifiManager, exsitedConfig.networkId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    // At API level 10 and below, enableNetwork with true also disables the other
                    // saved networks.
                    wifiManager.enableNetwork(exsitedConfig.networkId, true);
                }
            } else {
                /*save and connect new wifi*/
                WifiConfiguration newConnectionConfiguration = new WifiConfiguration();
                // WifiUtil.fillConfiguration builds the new configuration from the scan result and
                // password. addNetwork returns its id, or -1 if it could not be added.
                WifiUtil.fillConfiguration(newConnectionConfiguration, selectedNetwork, password);
                int networkId = wifiManager.addNetwork(newConnectionConfiguration);
                try {
                    Class targetClass = Class.forName(WifiManager.class.getName());
                    Log.i("111", "class3:" + targetClass.getName());
                    Method methods[] = targetClass.getMethods();
                    boolean connectMethodExist = false;
                    int i = 0;
                    for (i = 0; i < methods.length; i++) {
                        if ((methods[i].getName().equalsIgnoreCase("connect") || methods[i].getName().equalsIgnoreCase("connectNetwork")) && methods[i].getParameterTypes()[0].getName().equals("int")) {
                            connectMethodExist = true;
                            break;
                        }
                    }
                    if (connectMethodExist) {
                        methods[i].setAccessible(true);
                        if (methods[i].getName().equalsIgnoreCase("connect")) {
                            methods[i].invoke(wifiManager, networkId, null);
                        } else {
                            methods[i].invoke(wifiManager, networkId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Starts the 40-second timeout; the receiver cancels it once the phone reports the
            // chosen SSID.
            handler.sendEmptyMessageDelayed(103, 40000);

        } else {
            // With Wi-Fi off no join is tried; the receiver restarts scanning when the radio
            // reports enabled in RESCANNING.
            wifiManager.setWifiEnabled(true);
            state = ConnectionState.RESCANNING;
        }
    }

    /**
     * @brief 连接指定的Wifi
     * @param scanResult 要连接的Wifi
     * @param password Wifi password
     * @return 已连接到该Wifi时返回true
     */
    public boolean connectToNetwork(ScanResult scanResult, String password) {
        // Returns true only when a matching saved configuration exists and the phone is already on
        // that SSID; a null configuration list gives false. In every other case it starts a join
        // and returns false without touching state or the timeout.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        boolean exist = false;
        WifiConfiguration exsitedConfig = null;
        if (list == null) {
            return exist;
        }

        for (WifiConfiguration c : list) {
            if (c.SSID != null && c.SSID.equalsIgnoreCase(WifiUtil.quoteSsid(scanResult.SSID))) {
                if (WifiUtil.getConfigSecurity(c) == WifiUtil.getScanResultSecurity(scanResult)) {
                    exsitedConfig = c;
                    exist = true;
                    break;
                }
            }

        }
        if (!exist) {
            WifiConfiguration config = new WifiConfiguration();
            WifiUtil.fillConfiguration(config, scanResult, password);
            int networkId = wifiManager.addNetwork(config);
            try {
                // exist is reused here to mean a connect method was found.
                exist = false;
                Class targetClass = Class.forName(WifiManager.class.getName());
                Log.i("111", "class3:" + targetClass.getName());
                Method methods[] = targetClass.getMethods();
                int i = 0;
                for (i = 0; i < methods.length; i++) {
                    if ((methods[i].getName().equalsIgnoreCase("connect") || methods[i].getName().equalsIgnoreCase("connectNetwork")) && methods[i].getParameterTypes()[0].getName().equals("int")) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    methods[i].setAccessible(true);
                    if (methods[i].getName().equalsIgnoreCase("connect")) {
                        methods[i].invoke(wifiManager, networkId, null);
                    } else {
                        methods[i].invoke(wifiManager, networkId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && WifiUtil.isSameSsid(info.getSSID(), scanResult.SSID) && info.getNetworkId() != -1) {
                // Already connected, so the pending connect timeout is cancelled.
                handler.removeMessages(103);
                return true;
            } else if (android.os.Build.VERSION.SDK_INT > 10) {
                try {
                    Class targetClass = Class.forName(WifiManager.class.getName());
                    Log.i("111", "class3:" + targetClass.getName());
                    Method methods[] = targetClass.getMethods();
                    boolean connectMethodExist = false;
                    int i = 0;
                    for (i = 0; i < methods.length; i++) {
                        if ((methods[i].getName().equalsIgnoreCase("connect") || methods[i].getName().equalsIgnoreCase("connectNetwork")) && methods[i].getParameterTypes()[0].getName().equals("int")) {
                            connectMethodExist = true;
                            break;
                        }
                    }
                    if (connectMethodExist) {
                        methods[i].setAccessible(true);
                        if (methods[i].getName().equalsIgnoreCase("connect")) {
                            methods[i].invoke(wifiManager, exsitedConfig.networkId, null);
                        } else {
                            methods[i].invoke(wifiManager, exsitedConfig.networkId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                wifiManager.enableNetwork(exsitedConfig.networkId, true);
            }
        }
        return false;
    }

    /**
     * @brief 显示Wifi列表Dialog
     */
    void showWifiList() {
        // refreshContainer's visibility is what onBackPressed and the chooser test to decide
        // whether the list is open.
        refreshContainer.setVisibility(View.VISIBLE);
        refreshContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
    }

    /**
     * @brief 关闭Wifi列表Dialog
     */
    void hideWifiList() {
        refreshContainer.setVisibility(View.GONE);
        refreshContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
    }

    /**
     * @brief 获取连接失败时的标题，为null时使用默认文字
     */
    public String getFailureText() {
        // Subclasses may return a failure title; null keeps the default kuailian_failed text.
        return null;
    }

    /**
     * @brief 响应连接结束事件
     */
    public void onConnectDone()
    {
        
    }
    /**
     * Views of the cloud step and progress step, bound in initViews.
     */
    private TextView progressText;
    private TextView connectingTitle;
    private TextView connectingSubTitle;
    private SlideImageView centerIconView;
    private ImageView centerResultView;
    private ImageView rightIconView;
    private ImageView leftIconView;
    private TextView kuailianingTitle;
    TextView kuailianingSubTitle;

}
