// Stand-in for the IDM notification-local service's messages.
package com.xiaomi.idm.service.iot.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.proto.LiteMessage;

public final class NotificationLocalServiceProto {

    /** Action 1: a notification of one type from one kind of device, with extra text. */
    public static final class SendNotificationMessage extends LiteMessage {
        private int aid;
        private int notificationType;
        private String deviceType = "";
        private String extraMessage = "";

        public int getAid() {
            return aid;
        }

        public int getNotificationType() {
            return notificationType;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getExtraMessage() {
            return extraMessage;
        }

        @Override
        protected Object field(int number) {
            switch (number) {
                case 1: return aid;
                case 2: return notificationType;
                case 3: return deviceType;
                default: return extraMessage;
            }
        }

        @Override
        protected int fieldCount() {
            return 4;
        }

        @Override
        protected void setField(int number, Object value) {
            switch (number) {
                case 1: aid = num(value); break;
                case 2: notificationType = num(value); break;
                case 3: deviceType = str(value); break;
                case 4: extraMessage = str(value); break;
                default: break;
            }
        }

        public static SendNotificationMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(new SendNotificationMessage(), data);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SendNotificationMessage message = new SendNotificationMessage();

            public Builder setAid(int aid) {
                message.aid = aid;
                return this;
            }

            public Builder setNotificationType(int notificationType) {
                message.notificationType = notificationType;
                return this;
            }

            public Builder setDeviceType(String deviceType) {
                message.deviceType = deviceType;
                return this;
            }

            public Builder setExtraMessage(String extraMessage) {
                message.extraMessage = extraMessage;
                return this;
            }

            public SendNotificationMessage build() {
                return message;
            }
        }
    }

    /** The answer to SendNotificationMessage: a code and a message. */
    public static final class NotificationLocalResponse extends LiteMessage {
        private int code;
        private String message;

        public NotificationLocalResponse(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        protected Object field(int number) {
            return number == 1 ? (Object) code : message;
        }

        @Override
        protected int fieldCount() {
            return 2;
        }

        @Override
        protected void setField(int number, Object value) {
            if (number == 1) code = num(value);
            else if (number == 2) message = str(value);
        }

        public static NotificationLocalResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(new NotificationLocalResponse(0, ""), data);
        }
    }
}
