// Stand-in for the device SDK's device access: reads, actions and change listeners on the in-memory devices.
package com.lanvirel.api;

import com.lanvirel.common.device.Service;
import com.lanvirel.common.device.invocation.ActionInfo;
import com.lanvirel.common.device.invocation.PropertyInfo;
import com.lanvirel.common.device.invocation.PropertyInfoFactory;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.property.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManipulator {

    public interface CompletionHandler {
        void onSucceed();

        void onFailed(int errorCode, String description);
    }

    public interface InvokeCompletionHandler {
        void onSucceed(ActionInfo info);

        void onFailed(int errorCode, String description);
    }

    public interface ReadPropertyCompletionHandler {
        void onSucceed(PropertyInfo info);

        void onFailed(int errorCode, String description);
    }

    public interface PropertyChangedListener {
        void onPropertyChanged(PropertyInfo info, String propertyName);
    }

    private final Map<String, PropertyChangedListener> mListeners = new ConcurrentHashMap<>();

    /**
     * Each argument is written to the service property of the same name; the action's results are
     * read back after the writes, and listeners hear of each value that changed.
     */
    public void invoke(ActionInfo info, InvokeCompletionHandler handler) throws MiotException {
        // No request reaches a device: arguments change the in-memory properties and listeners run
        // at once on the caller's thread after onSucceed, where the SDK carries the action to the
        // device and reports changes as the device sends them.
        Service service = info.getService();
        if (MiotManager.getDeviceManager().getDevice(service.getDeviceId()) == null) {
            handler.onFailed(-1, "device not found: " + service.getDeviceId());
            return;
        }
        List<Property> changed = new ArrayList<>();
        for (Map.Entry<String, Object> argument : info.getArguments().entrySet()) {
            Property property = service.getProperty(argument.getKey());
            if (property != null && !Objects.equals(property.getValue(), argument.getValue())
                    && property.setValue(argument.getValue())) {
                changed.add(property);
            }
        }
        info.getResults().clear();
        info.getResults().addAll(info.getAction().getOutArguments());
        handler.onSucceed(info);
        for (Property property : changed) {
            PropertyChangedListener listener = mListeners.get(key(service, property));
            if (listener != null) {
                PropertyInfo all = PropertyInfoFactory.create(service);
                for (Property p : service.getProperties()) {
                    all.addProperty(p);
                }
                listener.onPropertyChanged(all, property.getDefinition().getName());
            }
        }
    }

    public void readProperty(PropertyInfo info, ReadPropertyCompletionHandler handler) throws MiotException {
        if (MiotManager.getDeviceManager().getDevice(info.getDeviceId()) == null) {
            handler.onFailed(-1, "device not found: " + info.getDeviceId());
            return;
        }
        // Nothing is read: the same info goes back with whatever values its properties already
        // hold, where the SDK reads them from the device.
        handler.onSucceed(info);
    }

    public void addPropertyChangedListener(PropertyInfo info, CompletionHandler handler,
            PropertyChangedListener listener) throws MiotException {
        MiotManager.getDeviceManager().getDevice(info.getDeviceId());
        for (Property property : info.getProperties()) {
            mListeners.put(key(info.getService(), property), listener);
        }
        handler.onSucceed();
    }

    public void removePropertyChangedListener(PropertyInfo info, CompletionHandler handler) throws MiotException {
        MiotManager.getDeviceManager().getDevice(info.getDeviceId());
        for (Property property : info.getProperties()) {
            mListeners.remove(key(info.getService(), property));
        }
        handler.onSucceed();
    }

    private static String key(Service service, Property property) {
        return service.getDeviceId() + "#" + service.getType() + "#" + property.getDefinition().getName();
    }
}
