// Stand-in for the IDM SDK's response codes (stand-in values).
package com.xiaomi.idm.api;

public class ResponseCode {
    public enum SubsEventCode {
        SUBS_EVENT_ERR_EVENT_NOT_FOUND(-2001, "event not found");

        private final int code;
        private final String msg;

        SubsEventCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public enum RequestCode {
        SUCCESS(0, "success"),
        ERR_ACTION_NOT_FOUND(-1001, "action not found"),
        ERR_SERVICE_NOT_FOUND(-1002, "service not found"),
        ERR_RESPONSE_PARSE_IN_ACTION(-1003, "response parse failed"),
        ERR_RMI_CANCELED(-1004, "rmi canceled");

        private final int code;
        private final String msg;

        RequestCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
