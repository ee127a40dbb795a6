// Stand-in for the IDM SDK's service, request and response messages.
package com.xiaomi.idm.api.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

public final class IDMServiceProto {

    /** A service as announced: uuid and service type. */
    public static final class IDMService extends LiteMessage {
        private String uuid;
        private String type;

        public IDMService(String uuid, String type) {
            this.uuid = uuid;
            this.type = type;
        }

        public String getUuid() {
            return uuid;
        }

        public String getType() {
            return type;
        }

        @Override
        protected Object field(int number) {
            return number == 1 ? uuid : type;
        }

        @Override
        protected int fieldCount() {
            return 2;
        }

        @Override
        protected void setField(int number, Object value) {
            if (number == 1) uuid = str(value);
            else if (number == 2) type = str(value);
        }

        public static IDMService parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(new IDMService("", ""), data);
        }
    }

    /** One action call: the service uuid, the action id and the action's own message. */
    public static final class IDMRequest extends LiteMessage {
        private String uuid;
        private int aid;
        private ByteString request;

        public IDMRequest(String uuid, int aid, ByteString request) {
            this.uuid = uuid;
            this.aid = aid;
            this.request = request;
        }

        public String getUuid() {
            return uuid;
        }

        public int getAid() {
            return aid;
        }

        public ByteString getRequest() {
            return request;
        }

        @Override
        protected Object field(int number) {
            return number == 1 ? uuid : number == 2 ? (Object) aid : request;
        }

        @Override
        protected int fieldCount() {
            return 3;
        }

        @Override
        protected void setField(int number, Object value) {
            if (number == 1) uuid = str(value);
            else if (number == 2) aid = num(value);
            else if (number == 3) request = bytes(value);
        }

        public static IDMRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(new IDMRequest("", 0, ByteString.EMPTY), data);
        }
    }

    /** The answer to an IDMRequest: code, message and the action's response bytes. */
    public static final class IDMResponse extends LiteMessage {
        private int code;
        private String msg;
        private String uuid;
        private int aid;
        private ByteString response;

        public IDMResponse(int code, String msg, String uuid, int aid, ByteString response) {
            this.code = code;
            this.msg = msg;
            this.uuid = uuid;
            this.aid = aid;
            this.response = response;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getUuid() {
            return uuid;
        }

        public int getAid() {
            return aid;
        }

        public ByteString getResponse() {
            return response;
        }

        @Override
        protected Object field(int number) {
            switch (number) {
                case 1: return code;
                case 2: return msg;
                case 3: return uuid;
                case 4: return aid;
                default: return response;
            }
        }

        @Override
        protected int fieldCount() {
            return 5;
        }

        @Override
        protected void setField(int number, Object value) {
            switch (number) {
                case 1: code = num(value); break;
                case 2: msg = str(value); break;
                case 3: uuid = str(value); break;
                case 4: aid = num(value); break;
                case 5: response = bytes(value); break;
                default: break;
            }
        }

        public static IDMResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parse(new IDMResponse(0, "", "", 0, ByteString.EMPTY), data);
        }
    }
}
