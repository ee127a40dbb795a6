/*
 * Drives one camera preview pane. It gets a player controller for a device, attaches video into
 * the video_frame container, and switches the pane between a loading spinner, live video, an error
 * and retry panel, and PIN entry. startPlay checks the network and schedules the loading overlay,
 * then checks the device PIN: on success play() attaches the view and starts the controller, and
 * on failure showPinCodeInput opens the PIN view. Controller events (power, error, progress, first
 * frame) come back through mControllerCallback and update the same views. Most UI updates are
 * gated on mActive, and setCameraDevice must run before startPlay can do anything.
 */
package com.xiaomi.cameragroup.player

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.sylanor.AVLog
import app.sylanor.PlaybackStats

import com.xiaomi.cameragroup.utils.CameraPinCodeHelper
import com.xiaomi.cameragroup.player.CameraView.CameraViewListener
import com.xiaomi.cameragroup.utils.ThreadPool
import com.xiaomi.smarthome.camera.CameraPipWindowManager
import com.xiaomi.smarthome.camera.PipGuideWindowManager
import com.xiaomi.smarthome.camera.logd
import com.xiaomi.smarthome.camera.panel.core.CameraControllerManager
import com.xiaomi.smarthome.camera.panel.core.CameraErrorCode
import com.xiaomi.smarthome.camera.panel.core.ICameraControllerCallback
import com.xiaomi.smarthome.camera.panel.core.ICameraViewController
import com.xiaomi.smarthome.camera.panel.core.ViewCameraControllerCallback
import com.xiaomi.smarthome.camera.pincode.PinCodeManager
import com.xiaomi.smarthome.core.SmartHomeClient
import com.xiaomi.smarthome.core.server.ServerBeanUtil
import com.xiaomi.smarthome.device.api.Callback
import com.xiaomi.smarthome.tv.core.helper.StatHelper
import com.xiaomi.smarthome.tv.core.utils.CommonUtils
import com.xiaomi.smarthome.library.common.network.NetworkUtils
import com.xiaomi.smarthome.tv.core.utils.ToastUtil
import com.syvolin.camera.widget.CameraMyProgressBar

import kotlinx.android.extensions.LayoutContainer

import java.lang.ref.WeakReference

/**
 * One instance per preview container. type is expected to be FULL_SCREEN or HALF_SCREEN and only
 * affects sizing, backgrounds and the PiP guide.
 */
class CameraViewImpl(override val containerView: View, val type: Int) : CameraView, LayoutContainer {
    /**
     * True once initVideoView has attached a video view. play() returns early while it is set, and
     * destoryViewView only releases when it is set. onFailedState clears it so that a retry can
     * attach again.
     */
    private var initVideoViewFlag = false
    private var mActive = false
    override fun isActive(): Boolean = mActive

    /**
     * Deactivating tears down any attached video. Activating only sets the flag, and private
     * startPlay calls setActive(true) itself before the first play.
     */
    override fun setActive(active: Boolean) {
        mActive = active
        if (!mActive) {
            destoryViewView()
        }
    }
    /**
     * Required by nearly every path, and most of them dereference it with !!. Nothing works until
     * setCameraDevice has been called.
     */
    private var mCameraDevice: TVCameraDevice? = null
    private var mCameraViewListener: CameraViewListener? = null

    private var mPinCodeText: CameraEditText? = null
    /**
     * The last PIN submitted through the field. Private startPlay passes it to checkPinCode, so it
     * is null until the user has typed one.
     */
    private var pinCode: String? = null
    private var mTextInput: TextView? = null
    /**
     * Counts submissions from the PIN field since the last success.
     * PinCodeErrorListenerImpl.onFailure does its retry accounting only while this is above zero,
     * and onSuccess resets it to 0.
     */
    private var mInputPwdCount = 0
    /**
     * Inflated lazily from pincodeStub the first time showPinCodeInput runs, then reused. Its
     * visibility decides whether a second showPinCodeInput call does anything.
     */
    private var mPinCodeView: View? = null
    /**
     * Playback source tag passed to PlaybackStats.onStartPlay. The retry button reuses the last
     * value.
     */
    private var mSource: String? = null

    /**
     * Set once the first frame renders, on failure, or when PIN entry opens. The 300 ms delayed
     * loading overlay checks it, so a fast result is not covered by the spinner afterwards.
     * destoryViewView resets it.
     */
    private var mVideoLoadingNoNeedShow = false
    private val mContext: Context = containerView.context
    /**
     * Copied from the constructor's type in init. Any value other than FULL_SCREEN gets the 0.75
     * scale in changeSize.
     */
    private var mType = FULL_SCREEN

    /**
     * Fetches the controller and the device's loading drawable, and shows the device name if the
     * layout has a deviceTitle view. It can use mCameraLoadingProgress because it is only callable
     * after construction has finished.
     */
    override fun setCameraDevice(cameraDevice: TVCameraDevice) {
        mCameraDevice = cameraDevice
        mCameraPlayer = CameraControllerManager.getCameraPlayerController(mCameraDevice!!)
        mCameraLoadingProgress.setLoadingDrawable(mCameraDevice!!.getLoadingDrawable(mContext))
        val mDoorBell = containerView.findViewById<TextView>(R.id.deviceTitle)
        if (mDoorBell != null) {
            mDoorBell.setText(mCameraDevice!!.name)
        }
    }

    /**
     * Nulled by destoryViewView and fetched again lazily by initVideoView, so callers must allow
     * for null.
     */
    private var mCameraPlayer: ICameraViewController? = null
    /**
     * Bridges controller events to this pane's UI. The same object is passed to addVideoView,
     * startPlay and CameraControllerManager.release, so it identifies this pane to the controller.
     */
    private val mControllerCallback: ICameraControllerCallback = object : ViewCameraControllerCallback() {
        override fun onCtrlData(s: String, i: Int, bytes: ByteArray) {}
        // Power on is treated like a rendered frame. Power off shows the model's power-off tip
        // with code 0 through the normal error panel.
        override fun onPowerChange(isPowerOn: Boolean) {
            if (isPowerOn) {
                showPlaying()
            } else {
                showErrorMessage(0,CameraErrorCode.getCameraPowerOffTips(mCameraDevice!!.model))
            }
        }

        // Each error both updates the UI and is recorded as a failed play for the device.
        override fun onErrorInfo(retCode: Int, retInfo: String) {
            showErrorMessage(retCode, retInfo)
            PlaybackStats.getInstance().onPlayFailed(mCameraDevice!!.did, retCode)
        }

        // The flag is set at once so a still-pending loading overlay will not appear. The UI
        // switch and the success stat are posted to the frame's message queue, so they run on its
        // UI thread.
        private fun onVideoRender() {
            Log.i(TAG, "onVideoRender1: ")
            mVideoLoadingNoNeedShow = true
            containerView.findViewById<FrameLayout>(R.id.video_frame).post {
                Log.i(TAG, "onVideoRender2: ")
                showPlaying()
                PlaybackStats.getInstance().onPlaySuccess(mCameraDevice!!.did)
            }
        }

        override fun onFirstVideoShow() {
            onVideoRender()
        }

        // Progress only changes the spinner text and is ignored while the spinner is hidden.
        override fun onProgress(progress: Int) {
            showProgress(progress)
        }
    }
    /**
     * Declared after mControllerCallback but before init, so it already exists when init
     * configures it. Kotlin runs property initialisers and init blocks in declaration order.
     */
    private val mCameraLoadingProgress = CameraMyProgressBar(mContext, containerView.findViewById(R.id.monitorLayout), 0)

    /**
     * The spinner starts hidden with the connecting text. The retry button calls private
     * startPlay, which reuses the last mSource.
     */
    init {
        mCameraLoadingProgress
            .setText(mContext?.getString(R.string.connecting)!!)
        mCameraLoadingProgress.hide()
        containerView.findViewById<Button>(R.id.ivConnectRetry).setOnClickListener { startPlay() }
        mType = type
        changeSize()
        IntentFilter().addAction("com.xiaomi.smarthome.camera.pip")
    }

    /**
     * Scales the retry panel by percent: 1 for FULL_SCREEN and 0.75 otherwise. For example, in
     * half screen the icon is 70 * 0.75 = 52.5 dp wide and 59 * 0.75 = 44.25 dp high; at density 2
     * the width becomes (105 + 0.5).toInt() = 105 px.
     */
    private fun changeSize() {
        var percent = 1f
        if (mType != FULL_SCREEN) {
            percent = 0.75f
        }
        var para =
            containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).layoutParams as LinearLayout.LayoutParams
        var width = 70 * percent
        para.width = dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, width)
        para.height = dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, 59 * percent)
        containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).layoutParams = para

        para =
            containerView.findViewById<TextView>(R.id.tvConnectError).layoutParams as LinearLayout.LayoutParams
        para.topMargin =
            dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, 35 * percent)
        containerView.findViewById<TextView>(R.id.tvConnectError).layoutParams = para
        // TextView.setTextSize(float) takes scaled pixels, so the error text is 18 sp in full
        // screen and 13.5 sp otherwise.
        containerView.findViewById<TextView>(R.id.tvConnectError).setTextSize(18 * percent)


        para =
            containerView.findViewById<Button>(R.id.ivConnectRetry).layoutParams as LinearLayout.LayoutParams
        para.width = dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, 198 * percent)
        para.height =
            dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, 57 * percent)
        // The button's top margin reuses width, the icon width in dp: 70 in full screen and 52.5
        // otherwise.
        para.topMargin = dip2px(containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).context, width)
        containerView.findViewById<Button>(R.id.ivConnectRetry).layoutParams = para

        containerView.findViewById<Button>(R.id.ivConnectRetry).setTextSize(15 * percent)
        // The background is chosen by an exact match on HALF_SCREEN, while sizes use FULL_SCREEN
        // against everything else.
        if (mType == HALF_SCREEN) {
            containerView.findViewById<Button>(R.id.ivConnectRetry)
                .background = containerView.findViewById<Button>(R.id.ivConnectRetry).resources.getDrawable(
                R.drawable.retry_button_bg_small
            )
        } else {
            containerView.findViewById<Button>(R.id.ivConnectRetry)
                .background = containerView.findViewById<Button>(R.id.ivConnectRetry).resources.getDrawable(
                R.drawable.retry_button_bg
            )
        }
    }

    /**
     * Runs only while a view is attached. It releases this device's controller for this callback,
     * records the stop, and empties the frame. It resets both flags so the next play() attaches
     * again and the loading overlay can reappear, and it drops mCameraPlayer so initVideoView
     * fetches a new controller.
     */
    private fun destoryViewView() {
        if (initVideoViewFlag) {
            CameraControllerManager.release(mCameraDevice!!.did, mControllerCallback)
            PlaybackStats.getInstance().onPlayStop(mCameraDevice!!.did)
            containerView.findViewById<FrameLayout>(R.id.video_frame).removeAllViews()
            initVideoViewFlag = false
            mVideoLoadingNoNeedShow = false
            mCameraPlayer = null
        }
    }

    /**
     * The flag is set before attaching, so further play() calls return early. The frame is emptied
     * first so only one video view is ever inside it.
     */
    private fun initVideoView() {
        logd("CameraViewImpl initVideoView ${getPlayer()}")
        initVideoViewFlag = true
        containerView.findViewById<FrameLayout>(R.id.video_frame).removeAllViews()
        initVideoViewFlag = true
        if (mCameraPlayer == null) {
            mCameraPlayer = CameraControllerManager.getCameraPlayerController(mCameraDevice!!)
        }
        mCameraPlayer?.addVideoView(mControllerCallback, containerView.findViewById(R.id.video_frame), false, null)
    }

    /**
     * Only hides the spinner and resets the two flags; it does not release the controller. A later
     * play() empties the frame in initVideoView before adding a view again.
     */
    private fun onFailedState() {
        mVideoLoadingNoNeedShow = true
        mCameraLoadingProgress.dismiss()
        initVideoViewFlag = false
        logd("CameraViewImpl onFailedState")
    }

    override fun getPlayer(): ICameraViewController? = mCameraPlayer

    /**
     * Order matters here: the view is attached, then the start is recorded with mSource, then the
     * controller starts with this pane's callback.
     */
    fun play() {
        if (initVideoViewFlag) {
            logd("CameraViewImpl play initVideoViewFlag true")
            return
        }
        initVideoView()
        PlaybackStats.getInstance().onStartPlay(mCameraDevice?.did, mCameraDevice?.model, mSource, false)
        getPlayer()?.startPlay(mControllerCallback)
        logd("CameraViewImpl play " + getPlayer()?.isStart)
    }

    /**
     * The overlay is delayed by 300 ms. When the delay ends it appears only if the pane is still
     * active and no frame, failure or PIN prompt has set mVideoLoadingNoNeedShow. It also drops
     * the down-focus link to the retry button that showErrorMessage sets.
     */
    private fun showLoading() {
        containerView.findViewById<LinearLayout>(R.id.rlRetry).postDelayed({
            if (isActive() && !mVideoLoadingNoNeedShow) {
                if (mPinCodeView != null) {
                    mPinCodeView!!.visibility = View.GONE
                }
                containerView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.rlRetry).visibility = View.GONE
                mCameraLoadingProgress.show()
                containerView.findViewById<FrameLayout>(R.id.monitorLayout).nextFocusDownId = 0
            }
        }, 300L)
    }


    /**
     * Does nothing when inactive or when the PIN view is already showing. Listeners are wired only
     * when the stub is inflated the first time. Each call ends by showing the view with the field
     * unfocusable, so the user has to long-press monitorLayout to start typing.
     */
    fun showPinCodeInput(){
        if (!isActive()){
            return
        }
        mVideoLoadingNoNeedShow = true
        if (mPinCodeView != null && mPinCodeView!!.visibility == View.VISIBLE) {
            return
        }
        mPinCodeView = containerView.findViewById<FrameLayout>(R.id.monitorLayout)
            .findViewById(R.id.pincodeView)
        if (mPinCodeView == null) {
            val stub = containerView.findViewById<FrameLayout>(R.id.monitorLayout)
                .findViewById<View>(R.id.pincodeStub) as ViewStub
            mPinCodeView = stub.inflate()
            mPinCodeText = mPinCodeView!!.findViewById<CameraEditText>(R.id.pincodeText)
            mTextInput = mPinCodeView!!.findViewById(R.id.tv_text_input)
            // Back leaves the field hidden and unfocusable, returns focus to monitorLayout and
            // closes the soft keyboard.
            mPinCodeText!!.setBackKeyListener {
                mPinCodeText!!.clearFocus()
                mPinCodeText!!.visibility = View.GONE
                mPinCodeText!!.isFocusable = false
                mPinCodeView!!.isFocusable = false
                containerView.findViewById<FrameLayout>(R.id.monitorLayout).requestFocus()
                val imm =
                    mPinCodeText!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mPinCodeText!!.windowToken, 0)
            }
            mPinCodeText!!.isFocusable = false
            mPinCodeView!!.isFocusable = false
            // The retry state is read on the pool thread and the UI work is posted back to
            // monitorLayout. When the helper reports no time left, the count is reset to 5 and
            // BANED_TIME is used for the message text.
            ThreadPool.execute {
                var leftTime = CameraPinCodeHelper.INSTANCE.getTimeLeftToRefreshRetryTimes(mCameraDevice)
                val leftRetryTimes: Int
                if (leftTime == 0L) {
                    CameraPinCodeHelper.INSTANCE.resetRetryTimes(mCameraDevice)
                    leftRetryTimes = 5
                    leftTime = CameraPinCodeHelper.BANED_TIME
                } else {
                    leftRetryTimes = CameraPinCodeHelper.INSTANCE.getLeftRetryTimes(mCameraDevice)
                }
                // Milliseconds are turned into whole seconds and then minutes. For example, 125000
                // ms gives times 125 and mins 2, so the minutes string gets 2. Minutes at or above
                // BANED_TIME_MIN are capped one below it.
                var times = leftTime / 1000
                var mins = times / 60
                var string = ""
                if (mins != 0L) {
                    if (mins >= CameraPinCodeHelper.BANED_TIME_MIN) {
                        mins = (CameraPinCodeHelper.BANED_TIME_MIN - 1).toLong()
                    }
                    string = mContext.resources.getString(R.string.no_retry_times_mins, mins)
                } else {
                    // Under a minute the seconds string is used, with at least 1. For example, 400
                    // ms gives times 0, which is shown as 1.
                    var seconds = times.toInt()
                    if (seconds == 0) {
                        seconds = 1
                    }
                    string = mContext.resources.getString(R.string.no_retry_times_seconds, seconds)
                }
                // The message is captured here, so later long presses show the wait time as
                // computed at wiring time.
                val text = string
                containerView.findViewById<FrameLayout>(R.id.monitorLayout).post {
                    // With no retries left, the ban text replaces the field and long press is
                    // removed, so input cannot be reopened from this view.
                    if (leftRetryTimes == 0) {
                        setHintTextSize(text)
                        mPinCodeText!!.isEnabled = false
                        containerView.findViewById<FrameLayout>(R.id.monitorLayout).setOnLongClickListener(null)
                    } else {
                        mTextInput!!.visibility = View.VISIBLE
                        containerView.findViewById<FrameLayout>(R.id.monitorLayout).requestFocus()
                        // On Done the stat is recorded and a non-empty PIN is stored for the
                        // device. The PIN is then checked with a listener that holds this pane
                        // only weakly. Returning false leaves the event unconsumed.
                        mPinCodeText!!.setOnEditorActionListener { v, actionId, _ ->
                            val inputString: String
                            if (mPinCodeText != null && actionId == EditorInfo.IME_ACTION_DONE) {
                                if (mCameraDevice != null) {
                                    StatHelper.recordCameraPwdInputEvent(mCameraDevice!!.did, mCameraDevice!!.model)
                                }
                                inputString = mPinCodeText!!.text.toString()
                                pinCode = inputString
                                if (!TextUtils.isEmpty(pinCode)) {
                                    PinCodeManager.getInstance().storePincode(mCameraDevice!!.did, pinCode)
                                }
                                mCameraDevice!!.checkPinCode(pinCode, PinCodeErrorListenerImpl(this@CameraViewImpl))
                                mPinCodeText!!.clearFocus()
                                ThreadPool.execute {
                                    // The count is read again on the pool thread after the check
                                    // has been started, and the result decides how the field is
                                    // reset.
                                    val retriesLeft = CameraPinCodeHelper.INSTANCE.getLeftRetryTimes(mCameraDevice)
                                    containerView.findViewById<FrameLayout>(R.id.monitorLayout).post {
                                        // While retries remain, the view is hidden and the field
                                        // is cleared and re-enabled for the next long press.
                                        // mInputPwdCount is incremented, which is what lets
                                        // PinCodeErrorListenerImpl.onFailure process the next
                                        // failure.
                                        if (retriesLeft > 0) {
                                            mPinCodeView!!.visibility = View.GONE
                                            mPinCodeText!!.isEnabled = true
                                            mPinCodeText!!.setText(null)
                                            mPinCodeText!!.visibility = View.VISIBLE
                                            val imm =
                                                v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                            imm.hideSoftInputFromWindow(mPinCodeText!!.windowToken, 0)
                                            mInputPwdCount++
                                        } else {
                                            // With none left, the field is disabled and
                                            // unfocusable, and the exhaustion hint replaces it.
                                            mPinCodeText!!.visibility = View.VISIBLE
                                            mPinCodeText!!.setText(null)
                                            mPinCodeText!!.textSize = mPinCodeText!!.textSize / 2.toFloat()
                                            mPinCodeText!!.isEnabled = false
                                            mPinCodeText!!.isFocusable = false
                                            mPinCodeView!!.isFocusable = false
                                            mTextInput!!.setHint(R.string.retry_times_exhaust_desc)
                                            mTextInput!!.visibility = View.VISIBLE
                                            mPinCodeText!!.visibility = View.GONE
                                        }
                                        containerView.findViewById<FrameLayout>(R.id.monitorLayout).requestFocus()
                                    }
                                }
                            }
                            false
                        }
                        // A long press reopens input. It first reads the remaining retries on the
                        // pool thread. At zero it shows the captured ban text and removes itself.
                        // Otherwise it enables and focuses the field, hides the spinner and opens
                        // the keyboard. Returning false leaves the long click unconsumed.
                        containerView.findViewById<FrameLayout>(R.id.monitorLayout).setOnLongClickListener {
                            ThreadPool.execute {
                                val retriesLeft = CameraPinCodeHelper.INSTANCE.getLeftRetryTimes(mCameraDevice)
                                containerView.findViewById<FrameLayout>(R.id.monitorLayout).post {
                                    if (retriesLeft == 0) {
                                        setHintTextSize(text)
                                        mPinCodeText!!.visibility = View.VISIBLE
                                        mPinCodeText!!.isEnabled = false
                                        containerView.findViewById<FrameLayout>(R.id.monitorLayout)
                                            .setOnLongClickListener(null)
                                        mPinCodeText!!.isFocusable = false
                                        mPinCodeView!!.isFocusable = false
                                    } else {
                                        mPinCodeText!!.visibility = View.VISIBLE
                                        mPinCodeText!!.isFocusable = true
                                        mPinCodeView!!.isFocusable = true
                                        mPinCodeText!!.isEnabled = true
                                        mPinCodeView!!.visibility = View.VISIBLE
                                        mCameraLoadingProgress.dismiss()
                                        showSoftInputOnFullScreen()
                                    }
                                }
                            }
                            false
                        }
                    }
                }
            }
        }
        // Runs on every call that gets past the early returns, including ones that reuse an
        // already inflated view. onFailedState hides the spinner and clears the attach flag so
        // that a later startPlay can play again.
        mPinCodeView!!.visibility = View.VISIBLE
        mPinCodeText!!.isFocusable = false
        mPinCodeView!!.isFocusable = false
        onFailedState()
    }


    /**
     * The listener hears about the first frame before any UI change. The PiP guide appears only
     * when all five conditions hold: full screen, guide not shown before, PiP switch off, voice
     * control supporting PiP, and a mainland China server.
     */
    private fun showPlaying() {
        if (!isActive()) {
            return
        }
        if (mCameraViewListener != null) {
            mCameraViewListener!!.onFirstFrame()
        }
        this.containerView.findViewById<FrameLayout>(R.id.video_frame).visibility = View.VISIBLE
        if (mType == FULL_SCREEN && !PipGuideWindowManager.hasShownOpenPipGuide(this.mContext!!) && !CameraPipWindowManager.getInstance().isCameraPipSwitchOpen && CommonUtils.isVoiceControlSupportPip(
                this.mContext!!
            ) && ServerBeanUtil.isChinaMainLand(SmartHomeClient.getCurrentServer())
        ) {
            PipGuideWindowManager.getInstance().showOpenPicInPicGuide(mContext?.applicationContext)
        }
        if (mPinCodeView != null) {
            mPinCodeView!!.visibility = View.GONE
        }
        containerView.findViewById<View>(R.id.view_bg).visibility = View.GONE
        containerView.findViewById<LinearLayout>(R.id.rlRetry).visibility = View.GONE
        mCameraLoadingProgress.dismiss()
        containerView.findViewById<FrameLayout>(R.id.monitorLayout).nextFocusDownId = 0
    }

    /**
     * Shows text in mTextInput in place of the edit field. It needs the PIN view to be inflated,
     * because both views are dereferenced with !!.
     */
    fun setHintTextSize(text: String) {
        mTextInput!!.text = text
        mTextInput!!.visibility = View.VISIBLE
        mPinCodeText!!.visibility = View.GONE
    }

    /**
     * The text is the refreshing string followed by the number and a percent sign, for example 45
     * gives the refreshing text then "45%".
     */
    private fun showProgress(progress: Int) {
        if (!isActive()) {
            return
        }
        if (mCameraLoadingProgress.isShowing) {
            mCameraLoadingProgress
                .setText(mContext?.getText(R.string.refreshing).toString() + progress + "%")
        }
    }

    /**
     * The device converts the quality to a byte and the controller receives it as an Int with no
     * callback. This does nothing while no controller is held.
     */
    override fun setQuality(quality: TVCameraDevice.VideoQuality) {
        if (mCameraPlayer != null) {
            mCameraPlayer!!.setQuality(mCameraDevice!!.qualityToByte(quality).toInt(), null)
        }
    }

    override fun setViewListener(listener: CameraViewListener) {
        mCameraViewListener = listener
    }

    /**
     * Every error is logged, but the panel only updates while the pane is active. The update is
     * posted to the frame's queue, so it can be called from controller threads. Down focus is
     * pointed at the retry button, and onFailedState clears the attach flag so a retry goes
     * through play() again.
     */
    fun showErrorMessage(retCode: Int, text: String) {
        AVLog.logAllFormat(TAG, "show error: code %d msg %s", retCode, text)
        if (!isActive()) {
            return
        }
        containerView.findViewById<FrameLayout>(R.id.video_frame)?.post {
            containerView.findViewById<TextView>(R.id.tvConnectError).text = text
            containerView.findViewById<ImageView>(R.id.ivConnectRetryImageView).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tvConnectError).visibility = View.VISIBLE
            containerView.findViewById<LinearLayout>(R.id.rlRetry).visibility = View.VISIBLE
            containerView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
            containerView.findViewById<FrameLayout>(R.id.monitorLayout)
                .setNextFocusDownId(R.id.ivConnectRetry)
            containerView.findViewById<FrameLayout>(R.id.video_frame).visibility = View.GONE
            onFailedState()
        }
    }

    /**
     * Stores the source for PlaybackStats before starting. Retries through the button keep this
     * value.
     */
    override fun startPlay(source: String) {
        mSource = source
        startPlay()
    }

    /**
     * Does nothing without a device. With no network it shows the message for code -2 and does not
     * schedule loading. While a view is attached, it only schedules the loading overlay, which
     * stays hidden once a frame has rendered.
     */
    private fun startPlay() {
        if (mCameraDevice == null) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            showErrorMessage(-2, CameraErrorCode.getErrorMsgFromCode(-2,mCameraDevice!!.model))

            return
        }
        showLoading()
        if (!initVideoViewFlag) {
            setActive(true)
            containerView.post {
                showProgress(0)
                // A device not yet marked as PIN-checked is checked with the last submitted
                // pinCode, which is null at first. Failure opens PIN entry and success plays. An
                // already checked device plays directly.
                if (mCameraDevice != null && !mCameraDevice!!.isPinCodeChecked) {
                    mCameraDevice?.checkPinCode(pinCode, object : Callback<Void?> {
                        override fun onFailure(i: Int, s: String) {
                            showPinCodeInput()
                        }

                        override fun onSuccess(unused: Void?) {
                            play()
                        }
                    })
                } else {
                    play()
                }
            }
        }
    }

    /**
     * Acts only when the PIN view is visible and the field exists. The field is made focusable
     * before requestFocus, because focus cannot land on it otherwise.
     */
    private fun showSoftInputOnFullScreen() {
        if (mPinCodeView == null) {
            return
        }

        if (mPinCodeView!!.visibility != View.VISIBLE) {
            return
        }

        if (mPinCodeText == null) {
            return
        }

        mPinCodeText!!.isFocusable = true
        mPinCodeText!!.requestFocus()
        mPinCodeText!!.visibility = View.VISIBLE
        val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mPinCodeText, 0)
    }

    /**
     * Result listener for PINs submitted from the field. It holds the pane through a
     * WeakReference, and each callback returns at once if the pane has been collected.
     */
    class PinCodeErrorListenerImpl(impl: CameraViewImpl) : Callback<Void?> {
        private val mWR: WeakReference<CameraViewImpl>

        /**
         * The stored PIN for the device is removed first on every failure. Retry accounting then
         * runs only if a field submission has been counted. The count is decremented and clamped
         * at 0.
         */
        override fun onFailure(i: Int, s: String) {
            if (mWR.get() == null) {
                return
            }
            PinCodeManager.getInstance().removePincodeByDid(mWR.get()!!.mCameraDevice!!.did)
            if (mWR.get()!!.mInputPwdCount <= 0) {
                return
            }
            mWR.get()!!.mInputPwdCount--
            if (mWR.get()!!.mInputPwdCount < 0) {
                mWR.get()!!.mInputPwdCount = 0
            }
            ThreadPool.execute {
                // retriesLeft is the count that will remain after this failure, taken before the
                // stored count is decremented. With 3 left it toasts 2 and then decrements to 2.
                // With 1 left it decrements to 0 and shows the ban text instead.
                val retriesLeft =
                    CameraPinCodeHelper.INSTANCE.getLeftRetryTimes(mWR.get()!!.mCameraDevice) - 1
                // On the last retry the stored count is decremented to 0 and the remaining ban
                // time is read, falling back to BANED_TIME when the helper reports 0. Unlike
                // showPinCodeInput there is no 1-second floor, so 30000 ms gives times 30 and mins
                // 0, and the seconds text shows 30.
                if (retriesLeft == 0) {
                    CameraPinCodeHelper.INSTANCE.decrementRetryTimes(mWR.get()!!.mCameraDevice)
                    var banTime =
                        CameraPinCodeHelper.INSTANCE.getTimeLeftToRefreshRetryTimes(mWR.get()!!.mCameraDevice)
                    if (banTime == 0L) {
                        banTime = CameraPinCodeHelper.BANED_TIME
                    }
                    var times = banTime / 1000
                    var mins = times / 60
                    var string = ""
                    if (mins != 0L) {
                        if (mins >= CameraPinCodeHelper.BANED_TIME_MIN) {
                            mins = (CameraPinCodeHelper.BANED_TIME_MIN - 1).toLong()
                        }
                        string = mWR.get()!!.mContext.resources.getString(R.string.no_retry_times_mins, mins)
                    } else {
                        string = mWR.get()!!.mContext.resources
                            .getString(R.string.no_retry_times_seconds, times.toInt())
                    }
                    val text = string
                    // Toasts the ban text, clears the field, shows the ban text in its place and
                    // disables input.
                    mWR.get()!!.mPinCodeView!!.post {
                        ToastUtil.show(text)
                        if (mWR.get()!!.mPinCodeText != null) {
                            mWR.get()!!.mPinCodeText!!.setText(null)
                        }
                        mWR.get()!!.setHintTextSize(text)
                        mWR.get()!!.mPinCodeView!!.visibility = View.VISIBLE
                        mWR.get()!!.mPinCodeText!!.isEnabled = false
                    }
                } else {
                    // Toasts the retries still available and reopens the keyboard. The stored
                    // count is decremented on the pool thread after the post is queued.
                    mWR.get()!!.mPinCodeView!!.post {
                        val text = mWR.get()!!.mContext.resources
                            .getString(R.string.available_retry_times, retriesLeft)
                        ToastUtil.show(text)
                        mWR.get()!!.mPinCodeView!!.visibility = View.VISIBLE
                        mWR.get()!!.showSoftInputOnFullScreen()
                    }
                    CameraPinCodeHelper.INSTANCE.decrementRetryTimes(mWR.get()!!.mCameraDevice)
                }
            }
        }

        /**
         * Resets the submission count and hides and disables the PIN field. It then restarts
         * through startPlay, which checks the network and, unless the device reports its PIN as
         * checked, checks pinCode again before play().
         */
        override fun onSuccess(p0: Void?) {
            Log.i("pin", "onPrepare")
            if (mWR.get() == null) {
                return
            }
            mWR.get()!!.mInputPwdCount = 0
            if (mWR.get()!!.mPinCodeView != null) {
                mWR.get()!!.mPinCodeView!!.visibility = View.GONE
                mWR.get()!!.mPinCodeText!!.isEnabled = false
                mWR.get()!!.mPinCodeText!!.isFocusable = false
                mWR.get()!!.mPinCodeText!!.setOnKeyListener(null)
            }
            mWR.get()!!.startPlay()
        }

        init {
            mWR = WeakReference(impl)
        }
    }

    companion object {
        private const val TAG = "CameraViewImpl"
        /**
         * Pane types passed as the constructor's type. FULL_SCREEN gets full-size retry widgets
         * and is the only type that can show the PiP guide.
         */
        const val FULL_SCREEN = 1
        const val HALF_SCREEN = 2
        /**
         * Converts dp to pixels by rounding dp * density with +0.5 and truncation. For example, 57
         * dp at density 1.5 gives 85.5 + 0.5 = 86 px.
         */
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
    }
}
