/*
 * Runs device actions requested by "invoke" IQs in the urn:bxmp:action namespace. handleRequest
 * parses the IQ into an Invoke. toActionInfo then resolves the device by id, the service by type
 * and the action by name, and fills in the action's input arguments from the request's JSON. The
 * resulting ActionInfo is handed to the device manipulator. The reply is sent later from its
 * completion handler: sendResult on success, or an error IQ carrying the manipulator's code and
 * description on failure. Problems found before the call are answered at once with error IQs.
 */
package com.xiaomi.server.miot.api.handler;

import com.lanvirel.api.DeviceManipulator;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Action;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.device.invocation.ActionInfo;
import com.lanvirel.common.device.invocation.ActionInfoFactory;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.property.Property;
import com.lanvirel.common.property.PropertyDefinition;
import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.packet.Invoke;
import com.xiaomi.server.miot.api.packet.PacketParser;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.XmppError;
import com.xiaomi.server.xmpp.core.stanza.IQ;
import com.xiaomi.server.xmpp.core.stanza.IQRequestHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvokeHandler extends IQRequestHandler {

    private static final String TAG = InvokeHandler.class.getSimpleName();

    public InvokeHandler() {
        super("invoke", "urn:bxmp:action", Invoke.class);
    }

    @Override
    public void handleRequest(IXmppConnection connection, IQ iq) throws XmppException {
        Logger.d(TAG, "handleRequest: " + iq.getBody());
        IQ respIq = PacketParser.parseIQ(iq);
        if (respIq == null) {
            iq.setType(IQ.Type.error);
            iq.setError(XmppError.BAD_REQUEST);
            connection.replyIQ(iq);
            return;
        }

        Invoke invoke = (Invoke) respIq;
        try {
            ActionInfo actionInfo = toActionInfo(invoke);
            // A null result covers an unknown device, service or action as well as a rejected
            // argument. All of these become BAD_REQUEST, answered on the original iq and not on
            // the parsed invoke.
            if (actionInfo == null) {
                iq.setType(IQ.Type.error);
                iq.setError(XmppError.BAD_REQUEST);
                connection.replyIQ(iq);
                return;
            }

            // handleRequest returns without waiting for the device. The callbacks capture
            // connection and invoke so that the eventual reply reaches the requester on the same
            // connection.
            MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
                @Override
                public void onSucceed(ActionInfo actionInfo) {
                    Logger.d(TAG, "invoke onSucceed");
                    try {
                        sendResult(connection, invoke, actionInfo);
                    } catch (XmppException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int errorCode, String description) {
                    Logger.e(TAG, "invoke onFailed " + errorCode + description);

                    // calling action failed
                    invoke.setType(IQ.Type.error);
                    // The manipulator's own error code and description are passed through
                    // unchanged to the client.
                    XmppError error = new XmppError(errorCode, description);
                    invoke.setError(error);
                    try {
                        connection.replyIQ(invoke);
                    } catch (XmppException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (MiotException e) {
            e.printStackTrace();
            invoke.setType(IQ.Type.error);
            invoke.setError(new XmppError(XmppError.INTERNAL_ERROR.getCode(), e.getMessage()));
            connection.replyIQ(invoke);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            invoke.setType(IQ.Type.error);
            invoke.setError(new XmppError(XmppError.INVALID_PARAMS.getCode(), jsonException.getMessage()));
            connection.replyIQ(invoke);
        }
    }

    private ActionInfo toActionInfo(Invoke invoke) throws MiotException, JSONException {
        String deviceId = invoke.getDeviceId();
        AbstractDevice device = MiotManager.getDeviceManager().getDevice(deviceId);
        if (device == null) {
            return null;
        }

        String type = invoke.getServiceType();
        Service service = device.getDevice().getService(type);
        if (service == null) {
            return null;
        }

        Action action = service.getAction(invoke.getAction());
        if (action == null) {
            return null;
        }

        ActionInfo actionInfo = ActionInfoFactory.create(service, action);
        List<Property> inArgList = action.getInArguments();
        // An action without inputs returns before getArgumentList is read, so such requests need
        // not carry arguments.
        if (inArgList.size() == 0) {
            return actionInfo;
        }

        JSONObject argumentList = invoke.getArgumentList();
        for (Property property : inArgList) {
            PropertyDefinition definition = property.getDefinition();
            String name = definition.getName();
            // A missing name gives an empty string, which still goes through toObjectValue. A null
            // conversion skips the argument and leaves it unset, without failing the request.
            String value = argumentList.optString(name);
            Object objectValue = definition.getDataType().toObjectValue(value);
            if (objectValue == null) {
                continue;
            }

            // One rejected value discards the whole ActionInfo, so the client gets BAD_REQUEST and
            // no partially filled action is run.
            boolean flag = actionInfo.setArgumentValue(name, objectValue);
            if (!flag) {
                Logger.e(TAG, "setArgumentValue failed, name: " + name + " value: " + objectValue);

                // set argument failed
                return null;
            }
        }

        return actionInfo;
    }

    private void sendResult(IXmppConnection connection, Invoke invoke, ActionInfo actionInfo) throws XmppException {
        try {
            List<Property> results = actionInfo.getResults();
            JSONObject resultList = new JSONObject();
            // Only results with valid values are reported, keyed by friendly name. For example,
            // with results Power (valid, true) and Level (invalid), the list is {"Power":true}.
            for (Property property : results) {
                if (property.isValueValid()) {
                    Object value = property.getValue();
                    String friendlyNamed = property.getFriendlyName();
                    resultList.put(friendlyNamed, value);
                }
            }

            invoke.setResultList(resultList);
            invoke.setType(IQ.Type.result);
            connection.replyIQ(invoke);
        } catch (JSONException e) {
            e.printStackTrace();
            invoke.setType(IQ.Type.error);
            // Unlike handleRequest, this error carries the plain INTERNAL_ERROR without the
            // exception message.
            invoke.setError(XmppError.INTERNAL_ERROR);
            connection.replyIQ(invoke);
        }
    }
}
