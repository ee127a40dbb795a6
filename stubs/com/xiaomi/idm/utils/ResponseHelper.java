// Stand-in for the IDM SDK's response builder.
package com.xiaomi.idm.utils;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.ResponseCode;
import com.xiaomi.idm.api.proto.IDMServiceProto;

public class ResponseHelper {
    public static IDMServiceProto.IDMResponse buildResponse(int code, String msg, IDMServiceProto.IDMRequest req, byte[] response) {
        return new IDMServiceProto.IDMResponse(code, msg, req.getUuid(), req.getAid(),
                response == null ? ByteString.EMPTY : ByteString.copyFrom(response));
    }

    public static IDMServiceProto.IDMResponse buildResponse(IDMServiceProto.IDMRequest req, byte[] response) {
        ResponseCode.RequestCode ok = ResponseCode.RequestCode.SUCCESS;
        return buildResponse(ok.getCode(), ok.getMsg(), req, response);
    }
}
