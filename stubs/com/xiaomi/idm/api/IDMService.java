// Stand-in for the IDM SDK's service base: a service with a uuid and type that answers action requests.
package com.xiaomi.idm.api;

import com.xiaomi.idm.api.proto.IDMServiceProto;

public abstract class IDMService {
    private final String uuid;
    private final String type;

    protected IDMService(String uuid, String type) {
        this.uuid = uuid;
        this.type = type;
    }

    public String getUUID() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    protected abstract int onSubscribeEventStatus(String eventName, int operation, boolean isEnable);

    public abstract IDMServiceProto.IDMResponse request(IDMServiceProto.IDMRequest req);

    /** A service of a type the SDK knows; built from its announcement (client side) or a bind key (server side). */
    public abstract static class BuiltinService extends IDMService {
        private final String bindKey;

        protected BuiltinService(IDMServiceProto.IDMService idmService) {
            super(idmService.getUuid(), idmService.getType());
            bindKey = null;
        }

        protected BuiltinService(String bindKey, String uuid, String type) {
            super(uuid, type);
            this.bindKey = bindKey;
        }

        public String getBindKey() {
            return bindKey;
        }
    }

    /** One action of a service: its id, its request bytes, and how its response is read and produced. */
    public abstract static class Action<T> {
        protected final int aid;
        protected final IDMService service;

        protected Action(int aid, IDMService service) {
            this.aid = aid;
            this.service = service;
        }

        public int getAid() {
            return aid;
        }

        public IDMService getService() {
            return service;
        }

        public abstract byte[] toBytes();

        public abstract T parseResponse(byte[] response) throws RmiException;

        public abstract byte[] invoke();
    }
}
