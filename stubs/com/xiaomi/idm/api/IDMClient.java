// Stand-in for the IDM SDK's client: sends an action to the service registered under its uuid and reads the answer.
package com.xiaomi.idm.api;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.task.CallFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IDMClient {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public <T> CallFuture<T> request(IDMService.Action<T> action) {
        CallFuture<T> future = new CallFuture<>();
        String uuid = action.getService().getUUID();
        byte[] bytes = action.toBytes();
        IDMServiceProto.IDMRequest req = new IDMServiceProto.IDMRequest(uuid, action.getAid(),
                ByteString.copyFrom(bytes == null ? new byte[0] : bytes));
        sExecutor.execute(() -> {
            try {
                IDMService target = IDMServer.find(uuid);
                if (target == null) {
                    throw new RequestException(ResponseCode.RequestCode.ERR_SERVICE_NOT_FOUND);
                }
                IDMServiceProto.IDMResponse resp = IDMServiceProto.IDMResponse.parseFrom(target.request(
                        IDMServiceProto.IDMRequest.parseFrom(req.toByteArray())).toByteArray());
                if (resp.getCode() != ResponseCode.RequestCode.SUCCESS.getCode()) {
                    throw new RequestException(resp.getCode(), resp.getMsg());
                }
                future.complete(action.parseResponse(resp.getResponse().toByteArray()));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
