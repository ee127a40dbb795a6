/*
 * Exposes one remote action, sending a notification message, through the IDM service framework,
 * for both the serving and the calling side. On the serving side, `request` reads the action id
 * and payload bytes and parses them into a `SendNotificationMessage` action. The action's `invoke`
 * then calls the abstract `sendNotificationMessage` that a `Skeleton` subclass implements, and
 * serializes the reply. On the calling side, `Stub` builds the same action from plain arguments,
 * hands it to its `IDMClient`, and waits on the returned future. The `Actions` class carries the
 * protobuf message both ways: `toBytes` for sending and `parseResponse` for decoding the reply.
 */
package com.xiaomi.smarthome.tv;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.IDMClient;
import com.xiaomi.idm.api.IDMService;
import com.xiaomi.idm.api.RequestException;
import com.xiaomi.idm.api.ResponseCode;
import com.xiaomi.idm.api.RmiException;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.service.iot.proto.NotificationLocalServiceProto;
import com.xiaomi.idm.task.CallFuture;
import com.xiaomi.idm.utils.ResponseHelper;
import com.xiaomi.mi_connect_sdk.util.LogUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import java8.util.concurrent.CompletableFuture;

/**
 * Skeleton and stub for notification-local service.
 */
public abstract class NotificationLocalService extends IDMService.BuiltinService {
    /**
     * Log tag shared by the service and its nested action class.
     */
    private static final String TAG = "NotificationLocalService";
    
    /**
     * Builds the service from a protobuf service description instead of a bind key and uuid;
     * `Stub` uses this form.
     */
    protected NotificationLocalService(IDMServiceProto.IDMService idmService) {
        super(idmService);
    }

    /**
     * No events are offered. Every subscribe or unsubscribe request gets the event-not-found code,
     * whatever the event name, operation or flag.
     */
    @Override
    protected int onSubscribeEventStatus(String eventName, int operation, boolean isEnable) {
        return ResponseCode.SubsEventCode.SUBS_EVENT_ERR_EVENT_NOT_FOUND.getCode();
    }

    @Override
    public IDMServiceProto.IDMResponse request(IDMServiceProto.IDMRequest req) {

        // The action id picks the action. Only `AID_SENDNOTIFICATIONMESSAGE` (1) is recognised;
        // any other id leaves `action` null.
        int aId = req.getAid();
        byte[] data = req.getRequest().toByteArray();
        if (data == null) {
            return null;
        }

        // Stays null when the id is unknown or the payload fails protobuf parsing. Both cases lead
        // to the same action-not-found response below.
        Actions.SendNotificationMessage action = null;

        if (aId == Actions.AID_SENDNOTIFICATIONMESSAGE) {
            try {
                action = new Actions.SendNotificationMessage(this, data);
            } catch (InvalidProtocolBufferException e) {
                // A malformed payload is only logged here. It then falls through to the
                // action-not-found reply rather than a parse-specific code.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }


        // Example: a request with aid 2 gets ERR_ACTION_NOT_FOUND, with its message followed by "
        // for uuid: <this service's uuid> aid: 2".
        if (action == null) {
            return ResponseHelper.buildResponse(
                    ResponseCode.RequestCode.ERR_ACTION_NOT_FOUND.getCode(),
                    ResponseCode.RequestCode.ERR_ACTION_NOT_FOUND.getMsg() + " for uuid: " + getUUID() + " aid: " + aId,
                    req, null);
        }

        // `invoke` gives null when the implementation throws `RmiException` or returns null, so
        // the response can carry a null payload.
        return ResponseHelper.buildResponse(req, action.invoke());
    }
    /**
     * Serving-side constructor that registers under the fixed `SERVICE_TYPE`.
     */
    public NotificationLocalService(
            String bindKey, String uuid) {
        super(bindKey, uuid, SERVICE_TYPE);
    }

    /**
     * Lets a subclass register under a type string other than `SERVICE_TYPE`.
     */
    public NotificationLocalService(
            String bindKey, String uuid, String type) {
        super(bindKey, uuid, type);
    }

    //Service Type
    public static final String SERVICE_TYPE = "urn:aiot-spec-v3:com.mi.idm:service:notification-local:00017804:1.0";

    //Actions
    public static class Actions {
        /**
         * Used both as the framework's action id and as the `aid` field inside the protobuf
         * message.
         */
        public static final int AID_SENDNOTIFICATIONMESSAGE = 1;

        /**
         * The action has two constructors. One builds the message from typed arguments on the
         * calling side; the other parses raw request bytes on the serving side.
         */
        public static class SendNotificationMessage extends IDMService.Action<NotificationLocalServiceProto.NotificationLocalResponse> {
            NotificationLocalServiceProto.SendNotificationMessage action;
            /**
             * Generated protobuf setters throw `NullPointerException` on null strings, so
             * `deviceType` and `extraMessage` must be non-null.
             */
            SendNotificationMessage(
                    NotificationLocalService service, int notificationType, String deviceType, String extraMessage) {
                super(AID_SENDNOTIFICATIONMESSAGE, service);
                action = NotificationLocalServiceProto.SendNotificationMessage.newBuilder()
                        .setNotificationType(notificationType)
                        .setAid(AID_SENDNOTIFICATIONMESSAGE)
                        .setDeviceType(deviceType)
                        .setExtraMessage(extraMessage)
                        .build();
            }

            /**
             * The bytes the `IDMClient` sends for this action, which `request` later parses on the
             * serving side.
             */
            @Override
            public byte[] toBytes() {
                return action == null ? null : action.toByteArray();
            }

            /**
             * Decodes the serving side's reply. Malformed bytes surface as a `RequestException`
             * with ERR_RESPONSE_PARSE_IN_ACTION instead of the protobuf exception.
             */
            @Override
            public NotificationLocalServiceProto.NotificationLocalResponse parseResponse(byte[] response) throws RmiException {
                try {
                    return NotificationLocalServiceProto.NotificationLocalResponse.parseFrom(response);
                } catch (InvalidProtocolBufferException ex) {
                    throw new RequestException(ResponseCode.RequestCode.ERR_RESPONSE_PARSE_IN_ACTION);
                }
            }

            /**
             * Runs on the serving side. The cast holds because both constructors take a
             * `NotificationLocalService`. An `RmiException` from the implementation is logged and
             * turned into a null result.
             */
            @Override
            public byte[] invoke() {
                AbstractMessageLite resp = null;
                try {
                    resp = ((NotificationLocalService) service).
                            sendNotificationMessage(
                                    action.getNotificationType(),
                                    action.getDeviceType(),
                                    action.getExtraMessage());
                } catch (RmiException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
                return resp == null ? null : resp.toByteArray();
            }

            /**
             * Serving-side constructor. It throws `InvalidProtocolBufferException` on bad bytes,
             * which `request` catches.
             */
            SendNotificationMessage(
                    NotificationLocalService service,
                    byte[] request) throws InvalidProtocolBufferException {
                super(AID_SENDNOTIFICATIONMESSAGE, service);
                action = NotificationLocalServiceProto.SendNotificationMessage.parseFrom(request);
            }

        }
    }

    //Methods
    public abstract NotificationLocalServiceProto.NotificationLocalResponse sendNotificationMessage(
            int notificationType, String deviceType, String extraMessage) throws RmiException;

    //Service Skeleton Class
    public static abstract class Skeleton extends NotificationLocalService {
        /**
         * Base for serving implementations: a subclass supplies `sendNotificationMessage` and is
         * registered with a bind key and uuid.
         */
        public Skeleton(String bindKey, String uuid) {
            super(bindKey, uuid, SERVICE_TYPE);
        }

        public Skeleton(String bindKey, String uuid, String type) {
            super(bindKey, uuid, type);
        }
    }

    //Service Stub Class
    public static class Stub extends NotificationLocalService {
        /**
         * Client through which every call from this stub is sent.
         */
        private IDMClient mIDMClient;

        public Stub(
                IDMClient idmClient, IDMServiceProto.IDMService idmService) {
            super(idmService);
            mIDMClient = idmClient;
        }

        /**
         * Blocks the calling thread until the remote reply arrives. Interruption or cancellation
         * becomes ERR_RMI_CANCELED, and a failure inside the future is converted by
         * `RmiException.createException`.
         */
        @Override
        public NotificationLocalServiceProto.NotificationLocalResponse sendNotificationMessage(
                int notificationType, String deviceType, String extraMessage) throws RmiException {
            CompletableFuture<NotificationLocalServiceProto.NotificationLocalResponse> future = sendNotificationMessageSync(
                    notificationType, deviceType, extraMessage);
            try {
                return future.get();
            } catch (InterruptedException | CancellationException ex) {
                throw new RequestException(ResponseCode.RequestCode.ERR_RMI_CANCELED);
            } catch (ExecutionException e) {
                throw RmiException.createException(e);
            }
        }

        /**
         * Does not wait: it returns the `IDMClient`'s future right away, and
         * `sendNotificationMessage` above blocks on it.
         */
        public CallFuture<NotificationLocalServiceProto.NotificationLocalResponse> sendNotificationMessageSync(
                int notificationType, String deviceType, String extraMessage) {
            Actions.SendNotificationMessage action = new Actions.SendNotificationMessage(this, notificationType, deviceType, extraMessage);
            return mIDMClient.request(action);
        }

    }

}
