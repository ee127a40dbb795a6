/*
 * Keeps the device event subscriptions of XMPP clients and pushes property changes to them.
 * Subscribe and unsubscribe requests arrive through the two handlers this class builds, which call
 * back into onSubscribe and onUnsubscribe. The first subscriber for a device and service registers
 * one property-changed listener with the device manipulator, later subscribers only add an id, and
 * the last unsubscriber removes the listener. Every stored subscription id is the client's remote
 * address, a '#' and a random UUID, so sendNotify can find each client's connection again from the
 * id alone. All changes to the shared map happen under the instance lock, including those made
 * from asynchronous manipulator callbacks.
 */
package com.xiaomi.server.miot.api.handler;

import android.text.TextUtils;

import com.lanvirel.api.DeviceManipulator;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.device.invocation.PropertyInfo;
import com.lanvirel.common.device.invocation.PropertyInfoFactory;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.property.Property;
import com.lanvirel.common.property.PropertyDefinition;
import com.lanvirel.common.utils.Logger;
import com.xiaomi.server.miot.api.packet.Notify;
import com.xiaomi.server.miot.api.packet.Subscribe;
import com.xiaomi.server.miot.api.packet.Unsubscribe;
import com.xiaomi.server.xmpp.common.exception.XmppException;
import com.xiaomi.server.xmpp.core.IXmppConnection;
import com.xiaomi.server.xmpp.core.IXmppServer;
import com.xiaomi.server.xmpp.core.XmppError;
import com.xiaomi.server.xmpp.core.stanza.IQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PubsubManager implements SubscribeHandler.Listener, UnsubscribeHandler.Listener {

    private static final String TAG = PubsubManager.class.getSimpleName();

    /**
     * Both handlers report back to this instance, which implements their listener interfaces.
     */
    private SubscribeHandler mSubscribeHandler;
    private UnsubscribeHandler mUnsubscribeHandler;
    /**
     * Used in sendNotify to look up each subscriber's current connection by address.
     */
    private IXmppServer mXmppServer;

    // store iq subid <deviceId#type, [subid]>
    private Map<String, List<String>> mSubscriptions = new HashMap<>();

    public PubsubManager(IXmppServer server) {
        mXmppServer = server;

        mSubscribeHandler = new SubscribeHandler(this);
        mUnsubscribeHandler = new UnsubscribeHandler(this);
    }

    // FIXME: subIds may return null
    public synchronized List<String> getSubscriptionIds(String key) {
        // Returns the stored list itself, so addSubscription and sendNotify change the map's
        // contents through it; null when the key is absent.
        List<String> ids = mSubscriptions.get(key);
        return ids;
    }

    /**
     * Builds '<remote address>#uuid:<random UUID>', so for an address A the id is 'A#uuid:'
     * followed by the UUID, and getAddress takes back the text before the first '#'. If reading
     * the address throws, the exception is printed and the id starts with the text null.
     */
    private String genSubscriptionId(IXmppConnection connection) {
        String addr = null;
        try {
            addr = connection.getRemoteAddress().toString();
        } catch (XmppException e) {
            e.printStackTrace();
        }
        return addr + "#" + String.format("uuid:%s",
                UUID.randomUUID().toString());
    }

    /**
     * Appends the iq's subscription id to the list for its device and service, creating the list
     * on first use; duplicate ids are not checked. Holding the lock keeps the containsKey test and
     * the get on the same map state.
     */
    public synchronized void addSubscription(Subscribe iq) {
        String key = genKey(iq.getDeviceId(), iq.getServiceType());
        if (mSubscriptions.containsKey(key)) {
            List<String> ids = getSubscriptionIds(key);
            ids.add(iq.getSubscriptionId());
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(iq.getSubscriptionId());
            mSubscriptions.put(key, ids);
        }
    }

    /**
     * Drops the entire list for the device and service, not just this iq's id.
     */
    public synchronized void removeSubscription(Unsubscribe iq) {
        String key = genKey(iq.getDeviceId(), iq.getServiceType());
        mSubscriptions.remove(key);
    }

    public SubscribeHandler getSubscribeHandler() {
        return mSubscribeHandler;
    }

    public UnsubscribeHandler getUnsubscribeHandler() {
        return mUnsubscribeHandler;
    }

    /**
     * Device 'd1' and type 'light' give 'd1#light'; subscribing, unsubscribing and notifying all
     * build keys this way.
     */
    private String genKey(String id, String type) {
        return id + "#" + type;
    }

    /**
     * Sends the same Notify once per subscription id, rewriting its subscription id before each
     * send. Ids whose connection is missing or closed are pruned from the stored list during the
     * loop, under the same lock as the subscribe and unsubscribe that change it.
     */
    public synchronized void sendNotify(Notify notify) {
        // Null when nobody has subscribed to this device and service; an empty list while the
        // first registration is still pending.
        List<String> subIds = getSubscriptionIds(genKey(notify.getDeviceId(), notify.getServiceType()));
        if (subIds != null) {
            Iterator<String> it = subIds.iterator();
            while (it.hasNext()) {
                String subId = it.next();
                // The same Notify object is reused, so its subscription id is overwritten before
                // each send.
                notify.setSubscriptionId(subId);
                String addr = getAddress(subId);
                IXmppConnection conn = mXmppServer.getConnection(addr);
                if (conn != null && conn.isConnected()) {
                    try {
                        // A send failure is only printed; the id is kept and is tried again on the
                        // next notify.
                        conn.sendMessage(notify);
                    } catch (XmppException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Removing through the iterator keeps the loop valid; the listener stays
                    // registered even if the list becomes empty.
                    it.remove();
                }
            }
        }
    }

    /**
     * 'A#uuid:42' gives 'A'; an id without '#' splits into one part and yields null.
     */
    private String getAddress(String subId) {
        String[] parts = subId.split("#");
        return parts.length > 1 ? parts[0] : null;
    }

    /**
     * Answers a subscribe iq, and every branch replies on conn, either at once or from a
     * manipulator callback. Each request gets a fresh id, even when it comes again from the same
     * connection.
     */
    @Override
    public synchronized void onSubscribe(final IXmppConnection conn, final Subscribe iq) throws XmppException {
        try {
            final String deviceId = iq.getDeviceId();
            final String type = iq.getServiceType();

            final String key = genKey(deviceId, type);
            // Generated before the branch so that both paths, including the asynchronous callback,
            // hand out this same id.
            final String subId = genSubscriptionId(conn);

            // check for sub
            if (mSubscriptions.containsKey(key)) {
                iq.setType(IQ.Type.result);
                iq.setSubscriptionId(subId);
                addSubscription(iq);
                // reply subscription now
                conn.replyIQ(iq);
                // Initial values are read only after the reply has been sent, so the client has
                // its subscription id before the first Notify that carries it.
                getProperties(conn, iq);
            } else {
                // Only the first subscriber of a key gets here, so the device lookup and the
                // listener registration happen once per key.
                AbstractDevice abstractDevice = MiotManager.getDeviceManager().getDevice(deviceId);
                if (null == abstractDevice) {
                    // send device unfound error
                    iq.setType(IQ.Type.error);
                    iq.setError(XmppError.DEVICE_UNFOUND);
                    conn.replyIQ(iq);
                } else {
                    // Only notifiable properties are watched, and one listener covers all of them
                    // together.
                    Service service = abstractDevice.getDevice().getService(type);

                    final PropertyInfo propertyInfos = PropertyInfoFactory.create(service);
                    for (Property property : service.getProperties()) {
                        if (property.getDefinition().isNotifiable()) {
                            propertyInfos.addProperty(property);
                        }
                    }

                    // The reply and the subscription id are added asynchronously in the callbacks.
                    // The empty entry marks the registration under way, so a second subscriber
                    // before it succeeds joins this listener; a failed registration drops it.
                    mSubscriptions.put(key, new ArrayList<String>());
                    // The CompletionHandler settles this one request, while the
                    // PropertyChangedListener lives as long as the registration and serves every
                    // later subscriber of the key.
                    MiotManager.getDeviceManipulator().addPropertyChangedListener(propertyInfos,
                            new DeviceManipulator.CompletionHandler() {

                                @Override
                                public void onSucceed() {
                                    // Runs outside this method's lock; addSubscription takes the
                                    // lock itself.
                                    Logger.d(TAG, "subscribe onSucceed");
                                    iq.setType(IQ.Type.result);
                                    iq.setSubscriptionId(subId);
                                    addSubscription(iq);
                                    // reply subscription now
                                    try {
                                        conn.replyIQ(iq);
                                    } catch (XmppException e) {
                                        e.printStackTrace();
                                    }
                                    getProperties(conn, iq);
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    Logger.e(TAG, "subscribe onFailed: " + code + message);
                                    // The callback does not hold the lock, so removing the pending
                                    // entry is synchronized here. Any subscribers that joined the
                                    // pending entry lose their ids along with it.
                                    synchronized (PubsubManager.this) {
                                        mSubscriptions.remove(key);
                                    }

                                    iq.setType(IQ.Type.error);
                                    // The manipulator's code and message are passed to the client
                                    // unchanged.
                                    XmppError xmppError = new XmppError(code, message);
                                    iq.setError(xmppError);
                                    try {
                                        conn.replyIQ(iq);
                                    } catch (XmppException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new DeviceManipulator.PropertyChangedListener() {

                                // push notification to client
                                @Override
                                public void onPropertyChanged(PropertyInfo propertyInfo,
                                        String propertyName) {

                                    // Only the one changed property is sent, not the whole
                                    // service.
                                    Object value = propertyInfo.getValue(propertyName);

                                    Notify notify = new Notify();
                                    notify.setDeviceId(propertyInfo.getDeviceId());
                                    notify.setServiceType(propertyInfo.getServiceType());
                                    try {
                                        JSONObject propertySet = new JSONObject();
                                        // Keyed by friendly name, as the first Notify is.
                                        propertySet.put(propertyInfo.getProperty(propertyName)
                                                .getDefinition().getFriendlyName(), value);
                                        notify.setPropertySet(propertySet);
                                        // sendNotify sends it to every stored id for this device
                                        // and service, under the instance lock.
                                        sendNotify(notify);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (MiotException e) {
            e.printStackTrace();
            // A MiotException from the device manager or manipulator becomes an internal-error
            // reply that carries the exception message.
            iq.setType(IQ.Type.error);
            iq.setError(new XmppError(XmppError.INTERNAL_ERROR.getCode(), e.getMessage()));
            conn.replyIQ(iq);
        }
    }

    /**
     * Reads every gettable property of the subscribed service and sends the values as one Notify,
     * only to the subscribing connection. Failures are only logged or printed, and the subscribe
     * reply has already gone out by then.
     */
    private void getProperties(final IXmppConnection conn, final Subscribe iq) {
        // get properties values
        String deviceId = iq.getDeviceId();
        AbstractDevice abstractDevice = null;
        try {
            abstractDevice = MiotManager.getDeviceManager().getDevice(deviceId);
            if (null != abstractDevice) {
                String type = iq.getServiceType();

                Service service = abstractDevice.getDevice().getService(type);
                final PropertyInfo propertyInfos = PropertyInfoFactory.create(service);

                for (Property property : service.getProperties()) {
                    // Filtered by gettable rather than notifiable, so this first Notify can hold
                    // properties that later change events never report.
                    if (property.getDefinition().isGettable()) {
                        propertyInfos.addProperty(property);
                    }
                }
                MiotManager.getDeviceManipulator().readProperty(propertyInfos,
                        new DeviceManipulator.ReadPropertyCompletionHandler() {

                            @Override
                            public void onSucceed(PropertyInfo propertyInfo) {
                                Logger.d(TAG, "readProperty onSucceed");

                                Notify notify = new Notify();
                                notify.setDeviceId(propertyInfo.getDeviceId());
                                notify.setServiceType(propertyInfo.getServiceType());

                                JSONObject propertySet = new JSONObject();
                                for (Property property : propertyInfo.getProperties()) {
                                    PropertyDefinition definition = property.getDefinition();
                                    // Properties without a valid value are left out, so the set
                                    // may be partial or empty.
                                    if (definition.isGettable() && property.isValueValid()) {
                                        try {
                                            propertySet
                                                    .put(definition.getFriendlyName(),
                                                        property.getValue());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                notify.setPropertySet(propertySet);
                                // Sent straight to the new subscriber under its own id rather than
                                // through sendNotify, so existing subscribers do not receive it
                                // again.
                                notify.setSubscriptionId(iq.getSubscriptionId());
                                try {
                                    conn.sendMessage(notify);
                                } catch (XmppException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                // On failure the client gets no initial values, and the
                                // subscription itself stays in place.
                                Logger.e(TAG, "readProperty onFailed" + code + message);
                            }
                        });
            }
        } catch (MiotException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one subscription id for a device and service. With other ids left, only this id is
     * dropped and the reply goes out at once. The property listener is removed from the
     * manipulator only for the last id, and the stored list is dropped only when that removal
     * succeeds.
     */
    @Override
    public synchronized void onUnsubscribe(final IXmppConnection conn, final Unsubscribe iq)
            throws XmppException {
        try {
            final String deviceId = iq.getDeviceId();
            final String type = iq.getServiceType();

            final String key = genKey(deviceId, type);

            List<String> ids = mSubscriptions.get(key);
            if (ids == null) {
                // nothing subscribed for this device and service
                iq.setType(IQ.Type.error);
                iq.setError(XmppError.SUBSCRIPTIONID_NOT_FOUND);
                conn.replyIQ(iq);
                return;
            }
            // With several subscribers, only the matching id is dropped and the listener stays for
            // the rest.
            if (ids.size() > 1) {
                Iterator<String> it = ids.iterator();
                while (it.hasNext()) {
                    String id = it.next();
                    // TextUtils.equals also counts two null ids as equal.
                    if (TextUtils.equals(id, iq.getSubscriptionId())) {
                        it.remove();
                        iq.setType(IQ.Type.result);
                        conn.replyIQ(iq);
                        return;
                    }
                }
                // subscription id not found
                iq.setType(IQ.Type.error);
                iq.setError(XmppError.SUBSCRIPTIONID_NOT_FOUND);
                conn.replyIQ(iq);
            } else if (ids.size() == 1 && !TextUtils.equals(ids.get(0), iq.getSubscriptionId())) {
                // the only subscriber has another id
                iq.setType(IQ.Type.error);
                iq.setError(XmppError.SUBSCRIPTIONID_NOT_FOUND);
                conn.replyIQ(iq);
            } else {
                // Reached when the single stored id matches, or when the list is empty because the
                // first registration is still pending.
                AbstractDevice abstractDevice =
                        MiotManager.getDeviceManager().getDevice(deviceId);
                if (null == abstractDevice) {
                    // send device unfound error
                    iq.setType(IQ.Type.error);
                    iq.setError(XmppError.DEVICE_UNFOUND);
                    conn.replyIQ(iq);
                } else {
                    Service service = abstractDevice.getDevice().getService(type);

                    // Built from the notifiable properties, the same way onSubscribe built the set
                    // it registered.
                    final PropertyInfo propertyInfos = PropertyInfoFactory.create(service);
                    for (Property property : service.getProperties()) {
                        if (property.getDefinition().isNotifiable()) {
                            propertyInfos.addProperty(property);
                        }
                    }

                    MiotManager.getDeviceManipulator().removePropertyChangedListener(
                            propertyInfos, new DeviceManipulator.CompletionHandler() {

                                @Override
                                public void onSucceed() {
                                    Logger.d(TAG, "unSubscribe onSucceed");
                                    iq.setType(IQ.Type.result);
                                    // Clears the whole entry for the key, so the next subscriber
                                    // registers a new listener.
                                    removeSubscription(iq);
                                    // reply unsub now
                                    try {
                                        conn.replyIQ(iq);
                                    } catch (XmppException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    Logger.e(TAG, "unSubscribe onFailed");

                                    // On failure the stored id stays, so both the subscription and
                                    // the listener remain.
                                    iq.setType(IQ.Type.error);
                                    XmppError xmppError = new XmppError(code, message);
                                    iq.setError(xmppError);
                                    try {
                                        conn.replyIQ(iq);
                                    } catch (XmppException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (MiotException e) {
            e.printStackTrace();
            // A MiotException here is answered with an internal error that carries its message, as
            // in onSubscribe.
            iq.setType(IQ.Type.error);
            iq.setError(new XmppError(XmppError.INTERNAL_ERROR.getCode(), e.getMessage()));
            conn.replyIQ(iq);
        }
    }
}
