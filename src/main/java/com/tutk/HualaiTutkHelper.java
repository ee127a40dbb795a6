/*
 * Runs a three-step handshake over the control channel of an already connected camera client.
 * onConnected sends command 190, and onCtrlData then waits for reply 191, which carries a
 * challenge. It answers with an encrypted 192 packet, then waits for reply 193, whose JSON reports
 * whether the connection and its channels were granted. The field sendHualaiCmdStatus drives these
 * steps, so onConnected must come first and replies are handled only in this order. The parser
 * built for 191 is kept and reused to read 193.
 */
package com.tutk;

import android.text.TextUtils;

import app.sylanor.AVLog;

import com.xiaomi.camera.xiaofang.ByteOperator;
import com.xiaomi.camera.xiaofang.CameraLocalProtocolMsgReturn;
import com.xiaomi.camera.xiaofang.CameraLocalProtocolMsgReturnInfo;
import com.xiaomi.camera.xiaofang.ISACameraProtocol;
import com.xiaomi.camera.xiaofang.XXTEA;

import com.xiaomi.CameraDevice;
import com.xiaomi.smarthome.camera.IXmConnectionClient;
import com.xiaomi.smarthome.camera.XmActionCallback;
import com.xiaomi.smarthome.camera.XmP2PInfo;

import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HualaiTutkHelper {
    private static final String TAG = "HualaiTutkHelper";
    /**
     * Passed to every packet builder and to the reply parser, so requests and replies use the same
     * packet format.
     */
    private static final int CAMERA_TYPE = 4;

    /**
     * Handshake step: 0 means idle or finished, 1 means 190 was sent, and 2 means 192 was sent.
     */
    private int sendHualaiCmdStatus = 0;

    /**
     * Created when reply 191 arrives and read again for 193, so step 2 depends on step 1 having
     * set it.
     */
    private CameraLocalProtocolMsgReturn mProtocalMsg;

    public void onConnected(IXmConnectionClient client) {
        int command = 190;
        byte[] data = null;
        byte[] bytes = ISACameraProtocol.buildPacket(command, data, CAMERA_TYPE);
        client.sendP2pCmd(256, bytes, new XmActionCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                // Only a successful send arms onCtrlData; on failure the state stays 0 and
                // incoming control data is ignored.
                sendHualaiCmdStatus = 1;
            }

            @Override
            public void onFailed(int sessionId, String s) {

            }
        });
    }

    public void onCtrlData(CameraDevice device, IXmConnectionClient client, int i, byte[] bytes) {
        if (sendHualaiCmdStatus == 1) {
            mProtocalMsg = new CameraLocalProtocolMsgReturn(CAMERA_TYPE);
            CameraLocalProtocolMsgReturnInfo info = mProtocalMsg.parse(bytes);
            // Frames of other types are dropped without a state change, so a later frame can still
            // be the awaited reply.
            if (info.getMsgType() != 191) {
                return;
            }
            byte[] data = handleMsg191(device, info);
            client.sendP2pCmd(256, data, new XmActionCallback() {
                @Override
                public void onSuccess(String s, Object o) {
                    // The state moves to 2 only after the 192 packet is sent, so 193 is not looked
                    // for before then.
                    sendHualaiCmdStatus = 2;
                }
                @Override
                public void onFailed(int sessionId, String s) {
                }
            });
        } else if (sendHualaiCmdStatus == 2) {
            CameraLocalProtocolMsgReturnInfo info = mProtocalMsg.parse(bytes);
            if (info.getMsgType() != 193) {
                return;
            }
            handleMsg193(info);
            // Resetting to 0 ends the handshake; later control frames are ignored until
            // onConnected runs again.
            sendHualaiCmdStatus = 0;
        }
    }

    private byte[] handleMsg191(CameraDevice device, CameraLocalProtocolMsgReturnInfo info) {
        AVLog.debug(TAG, "handleMsg191() called with: info = [" + info + "]");
        byte[] bytes = info.getProtocolText();
        // The payload is one mode byte (1 or 3) followed by a 16-byte challenge, so at least 17
        // bytes are needed.
        if ((bytes == null) || (bytes.length < 17) || (!((bytes[0] == 1) || (bytes[0] == 3)))) {
            return null;
        } else {
            byte[] d = new byte[16];
            String s = "";
            System.arraycopy(bytes, 1, d, 0, 16);
            XmP2PInfo p2pInfo = device.getP2pInfo();
            if (p2pInfo != null) {
                s = p2pInfo.getPwd();
            }
            // Mode 3 keys the answer with the first 16 characters of the device password, falling
            // back to the fixed key when it is shorter. Mode 1 always uses the fixed key.
            if (bytes[0] == 3) {
                if (s.length() >= 16) {
                    s = s.substring(0, 16);
                    AVLog.debug(TAG, " protocolControl 191 使用R'验证 R'=" + s);
                } else {
                    AVLog.debug(TAG, " protocolControl 191 cameraSecretk <16");
                    s = "FFFFFFFFFFFFFFFF";
                }
            } else {
                s = "FFFFFFFFFFFFFFFF";
            }

            if (!s.equals("")) {
                byte[] r2 = null;
                try {
                    // The key bytes and the challenge both go through ByteOperator.reverseWords
                    // before XXTEA.encrypt, and the result goes through it again to form r2.
                    byte[] d2 = ByteOperator.reverseWords(s.getBytes());

                    byte[] R = ByteOperator.reverseWords(d);
                    byte[] C = XXTEA.encrypt(R, d2);
                    r2 = ByteOperator.reverseWords(C);
                } catch (Exception e) {
                    AVLog.error(TAG, "handleMsg191: ", e);
                }
                int i1 = 1000;
                // nextInt(1000) yields 0 to 999, at most three digits, so k192_connectAuth always
                // pads it with "1234" (for example, 57 becomes "571234").
                byte[] bytes1 = k192_connectAuth(r2, CAMERA_TYPE, String.valueOf(new Random(System.currentTimeMillis()).nextInt(i1)),
                        true, true, true);
                AVLog.debug(TAG, "protocolControl send command 192 data:" + ByteOperator.toHexString(bytes1));
                return bytes1;
            }
        }
        return null;
    }

    private byte[] k192_connectAuth(byte[] r2, int cameraType, String cameraPwd, boolean isPlayVoice, boolean isCommand, boolean isEventReport) {
        AVLog.debug(TAG, "k192_connectAuth:");
        byte[] bytes = null;
        // The auth block must be exactly 16 bytes; otherwise no packet is built and null is
        // returned.
        if (r2.length != 16) {

            AVLog.debug(TAG, " k192_connectAuth r2 is null");
            return bytes;
        }
        // 23 bytes are 16 for the auth block, 4 for the password and 3 flag bytes.
        int len = 23;
        byte[] data = new byte[len];

        // A short password such as "7" becomes "71234", so enough bytes exist to copy into the
        // password slot.
        if (cameraPwd.length() < 4) {
            cameraPwd = cameraPwd + "1234";
        }
        // Layout: auth data at 0, password at 16, three flag bytes at 20..22
        ByteOperator.copyBytesRange(data, 0, r2, 0, 15);
        ByteOperator.copyBytesRange(data, 16, cameraPwd.getBytes(), 0, 3);
        data[20] = (byte) (isPlayVoice ? 1 : 0);
        data[21] = (byte) (isCommand ? 1 : 0);
        data[22] = (byte) (isEventReport ? 1 : 0);

        AVLog.debug(TAG, " k192_connectAuth data=" + ByteOperator.toHexString(data));
        int i2 = 192;
        bytes = ISACameraProtocol.buildPacket(i2, data, cameraType);
        return bytes;
    }


    private boolean handleMsg193(CameraLocalProtocolMsgReturnInfo info) {
        AVLog.debug(TAG, "handleMsg193() called with: info = [" + info + "]");
        boolean isCameraDeviceOnLine = false;
        byte[] bytes = info.getProtocolText();

        if (bytes == null) {
            AVLog.error(TAG, "handleMsg193: ProtocolText is null");
            return isCameraDeviceOnLine;
        }
        String jsonString = new String(bytes);

        String cameraInfoString = "";
        String connectionResString = "";
        try {
            // A top-level value that is not an object fails the cast and is caught below, giving
            // false.
            JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
            connectionResString = json.getString("ConnectionRes");

            // CameraInfo is read only when ConnectionRes is "1"; otherwise it stays empty and the
            // next check returns false.
            if (!TextUtils.isEmpty(connectionResString) && (connectionResString.equalsIgnoreCase("1"))) {
                cameraInfoString = json.getString("CameraInfo");
            }
        } catch (Exception e) {
            AVLog.error(TAG, "handleMsg193: ", e);
            return isCameraDeviceOnLine;
        }

        if (TextUtils.isEmpty(cameraInfoString)) {
            AVLog.error(TAG, "protocolControl command 193 cameraInfoString is null");
            return isCameraDeviceOnLine;
        }

        if (!TextUtils.isEmpty(connectionResString) && (connectionResString.equalsIgnoreCase("1"))) {
            String channelRequest = "";
            String controlChannelRes = "";
            String videochannelres = "";
            String audiochannelres = "";
            try {
                JSONObject json = (JSONObject) new JSONTokener(cameraInfoString).nextValue();
                // The value is discarded, but getString throws when the key is missing, which
                // skips the channel parsing and leaves the result false.
                json.getString("iCameraVideoParm");

                // ChannelResquestResult is itself a JSON string and is parsed a second time for
                // the per-channel results.
                channelRequest = json.getString("ChannelResquestResult");

                try {
                    JSONObject jsonZf = (JSONObject) new JSONTokener(channelRequest).nextValue();
                    controlChannelRes = jsonZf.getString("controlchannelres");
                    videochannelres = jsonZf.getString("videochannelres");
                    audiochannelres = jsonZf.getString("audiochannelres");
                } catch (Exception e) {
                    AVLog.error(TAG, "handleMsg193: ", e);
                }
            } catch (Exception e) {
                AVLog.error(TAG, "handleMsg193: ", e);
            }

            // The camera counts as online only when the control, video and audio channels all
            // report "1"; any missing field stays empty and fails this test.
            if ("1".equals(controlChannelRes) && "1".equals(videochannelres) && "1".equals(audiochannelres)) {
                AVLog.debug(TAG, "handleMsg193: CONNECT_CAMERA_SUCCESS");
                isCameraDeviceOnLine = true;
            }
        }
        return isCameraDeviceOnLine;
    }
}
