/*
 * Wraps one device service with five values (step, time, mod, caloli and distance) and reaches the
 * device only through MiotManager.getDeviceManipulator(). Each read builds a PropertyInfo from the
 * service returned by getService(), passes it to readProperty, and unpacks the answer into one of
 * the nested callback interfaces, casting mod to String and the other four to Integer. The read
 * methods first check mDevice.isConnectionEstablished() and throw MiotException at once if it is
 * false, so no callback fires in that case. Subscribing and unsubscribing both build the same set
 * of notifiable properties, and neither checks the connection.
 */
package com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1;

import com.lanvirel.api.CompletionHandler;
import com.lanvirel.api.DeviceManipulator;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.lanvirel.common.abstractdevice.AbstractService;
import com.lanvirel.common.device.invocation.PropertyInfo;
import com.lanvirel.common.device.invocation.PropertyInfoFactory;
import com.lanvirel.common.exception.MiotException;
import com.lanvirel.common.property.Property;

public class WalkingpadService extends AbstractService {
    private static final String TAG = "WalkingpadService";

    /**
     * These strings are used both to look properties up on getService() and as the switch labels
     * in the change listener, so each must match the property name exactly, including case.
     */
    public static final String PROPERTY_Step = "Step";
    public static final String PROPERTY_Time = "Time";
    public static final String PROPERTY_mod = "mod";
    public static final String PROPERTY_caloli = "caloli";
    public static final String PROPERTY_distance = "distance";
    /**
     * Set once by the constructor and read only by the connection checks at the start of the read
     * methods.
     */
    private AbstractDevice mDevice = null;

    public WalkingpadService(AbstractDevice device) {
        super();
        mDevice = device;
    }


    /**
     * Registers for changes on every property whose definition is notifiable. The handler reports
     * whether registration worked, and the listener gets each later change. Both arguments are
     * checked for null before any work is done.
     */
    public void subscribeNotifications(final CompletionHandler handler, final PropertyNotificationListener listener) throws MiotException{
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Only notifiable properties are added, so a property whose definition is not notifiable
        // never reaches the listener, even though the switch below has a case for it.
        PropertyInfo outPropertyInfo = PropertyInfoFactory.create(getService());
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable()) {
                outPropertyInfo.addProperty(property);
            }
        }

        // The manipulator's own handler types are adapted to this class's interfaces by forwarding
        // each call unchanged.
        MiotManager.getDeviceManipulator().addPropertyChangedListener(outPropertyInfo, new DeviceManipulator.CompletionHandler() {
            @Override
            public void onSucceed() {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int code, String message) {
                handler.onFailed(code, message);
            }
        }, new DeviceManipulator.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(PropertyInfo propertyInfo, String propertyName) {
                // Dispatch is by property name. A change for a name outside the five constants
                // matches no case and is dropped. Each value is cast to the listener's parameter
                // type, so a value of another type makes the cast throw inside the callback.
                switch (propertyName) {
                    case PROPERTY_Step: {
                        Integer step = (Integer) propertyInfo.getValue(PROPERTY_Step);
                        listener.onStepChanged(step);
                        break;
                    }
                    case PROPERTY_Time: {
                        Integer time = (Integer) propertyInfo.getValue(PROPERTY_Time);
                        listener.onTimeChanged(time);
                        break;
                    }
                    case PROPERTY_mod: {
                        String mod = (String) propertyInfo.getValue(PROPERTY_mod);
                        listener.onModChanged(mod);
                        break;
                    }
                    case PROPERTY_caloli: {
                        Integer caloli = (Integer) propertyInfo.getValue(PROPERTY_caloli);
                        listener.onCaloliChanged(caloli);
                        break;
                    }
                    case PROPERTY_distance: {
                        Integer distance = (Integer) propertyInfo.getValue(PROPERTY_distance);
                        listener.onDistanceChanged(distance);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the property set with the same notifiable filter used in subscribeNotifications.
     * Only that set and an adapted handler are passed to removePropertyChangedListener; the
     * listener given at subscription is not involved.
     */
    public void unsubscribeNotifications(final CompletionHandler handler) throws MiotException {
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }

        PropertyInfo outPropertyInfo = PropertyInfoFactory.create(getService());
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable()) {
                outPropertyInfo.addProperty(property);
            }
        }

        MiotManager.getDeviceManipulator().removePropertyChangedListener(outPropertyInfo,new DeviceManipulator.CompletionHandler() {
            @Override
            public void onSucceed() {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int code, String message) {
                handler.onFailed(code, message);

            }
        });
    }

    /**
     * Reads all five properties in one request. On success each handler method is called only for
     * a value the device marked valid, in the order step, time, mod, caloli, distance. Invalid
     * values are skipped without any onFailed call, so the handler may hear about fewer than five.
     * onFailed runs only when the whole read fails.
     */
    public void getProperties(final GetPropertiesCompletionHandler handler) throws MiotException {
        // Checked before the request is built, so an unconnected device throws synchronously
        // instead of reporting through the handler.
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo getPropertyInfo = PropertyInfoFactory.create(getService());
        getPropertyInfo.addProperty(getService().getProperty(PROPERTY_Step));
        getPropertyInfo.addProperty(getService().getProperty(PROPERTY_Time));
        getPropertyInfo.addProperty(getService().getProperty(PROPERTY_mod));
        getPropertyInfo.addProperty(getService().getProperty(PROPERTY_caloli));
        getPropertyInfo.addProperty(getService().getProperty(PROPERTY_distance));

        MiotManager.getDeviceManipulator().readProperty(getPropertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_Step);
                if(property.isValueValid()){
                    handler.onStepGetted((Integer)property.getValue());
                }

                property = outPropertyInfo.getProperty(PROPERTY_Time);
                if(property.isValueValid()){
                    handler.onTimeGetted((Integer)property.getValue());
                }

                property = outPropertyInfo.getProperty(PROPERTY_mod);
                if(property.isValueValid()){
                    handler.onModGetted((String)property.getValue());
                }

                property = outPropertyInfo.getProperty(PROPERTY_caloli);
                if(property.isValueValid()){
                    handler.onCaloliGetted((Integer)property.getValue());
                }

                property = outPropertyInfo.getProperty(PROPERTY_distance);
                if(property.isValueValid()){
                    handler.onDistanceGetted((Integer)property.getValue());
                }

            }

            @Override
            public void onFailed(int code, String message) {
                handler.onFailed(code, message);
            }
        });
    }
 
  
    /**
     * Single-property read. The same pattern is repeated below for time, mod, caloli and distance,
     * and differs only in the property name and the value's type.
     */
    public void getStep(final GetStepCompletionHandler handler) throws MiotException {
         if (!mDevice.isConnectionEstablished()) {
            throw  new MiotException("device not configurated connection");
         }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Step);
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_Step);
                // Unlike getProperties, an invalid value is reported as a failure. The valid value
                // goes to onSucceed; otherwise onFailed gets code 3004 with the raw value appended
                // to the message.
                if(property.isValueValid()){
                    handler.onSucceed((Integer) outPropertyInfo.getValue(PROPERTY_Step));
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }
            @Override
            public void onFailed(int code, String message) {
                 handler.onFailed(code, message);
            }
        });
    }

    /**
     * Same flow as getStep for the Time property; the value is cast to Integer.
     */
    public void getTime(final GetTimeCompletionHandler handler) throws MiotException {
         if (!mDevice.isConnectionEstablished()) {
            throw  new MiotException("device not configurated connection");
         }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Time);
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_Time);
                if(property.isValueValid()){
                    handler.onSucceed((Integer) outPropertyInfo.getValue(PROPERTY_Time));
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }
            @Override
            public void onFailed(int code, String message) {
                 handler.onFailed(code, message);
            }
        });
    }

    /**
     * Same flow as getStep, but mod is the one property delivered as a String.
     */
    public void getmod(final GetmodCompletionHandler handler) throws MiotException {
         if (!mDevice.isConnectionEstablished()) {
            throw  new MiotException("device not configurated connection");
         }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_mod);
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_mod);
                if(property.isValueValid()){
                    handler.onSucceed((String) outPropertyInfo.getValue(PROPERTY_mod));
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }
            @Override
            public void onFailed(int code, String message) {
                 handler.onFailed(code, message);
            }
        });
    }

    /**
     * Same flow as getStep for caloli, delivered as Integer.
     */
    public void getcaloli(final GetcaloliCompletionHandler handler) throws MiotException {
         if (!mDevice.isConnectionEstablished()) {
            throw  new MiotException("device not configurated connection");
         }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_caloli);
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_caloli);
                if(property.isValueValid()){
                    handler.onSucceed((Integer) outPropertyInfo.getValue(PROPERTY_caloli));
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }
            @Override
            public void onFailed(int code, String message) {
                 handler.onFailed(code, message);
            }
        });
    }

    /**
     * Same flow as getStep for distance, delivered as Integer.
     */
    public void getdistance(final GetdistanceCompletionHandler handler) throws MiotException {
         if (!mDevice.isConnectionEstablished()) {
            throw  new MiotException("device not configurated connection");
         }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_distance);
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo outPropertyInfo) {
                Property property = outPropertyInfo.getProperty(PROPERTY_distance);
                if(property.isValueValid()){
                    handler.onSucceed((Integer) outPropertyInfo.getValue(PROPERTY_distance));
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }
            @Override
            public void onFailed(int code, String message) {
                 handler.onFailed(code, message);
            }
        });
    }


    /**
     * Receives pushed changes once subscribeNotifications has registered. There is one method per
     * property, and each is called once for every onPropertyChanged that carries that name.
     */
    public interface PropertyNotificationListener{
        void onStepChanged(Integer Step);
        void onTimeChanged(Integer Time);
        void onModChanged(String mod);
        void onCaloliChanged(Integer caloli);
        void onDistanceChanged(Integer distance);
    }
     
    /**
     * Result of getProperties. Each value method fires at most once per call and only for a valid
     * value. On a failed read onFailed runs and none of the value methods are called.
     */
    public interface GetPropertiesCompletionHandler{
        void onStepGetted(Integer step);
        void onTimeGetted(Integer time);
        void onModGetted(String mod);
        void onCaloliGetted(Integer caloli);
        void onDistanceGetted(Integer distance);
        void onFailed(int code, String message);
    }

    /**
     * Result of getStep. onSucceed gets the valid value. onFailed gets either the manipulator's
     * error or code 3004 for an invalid value. The interfaces below keep the same contract for
     * their own property.
     */
    public interface GetStepCompletionHandler{
        void onSucceed(Integer value);
        void onFailed(int code, String message);
    }

    public interface GetTimeCompletionHandler{
        void onSucceed(Integer value);
        void onFailed(int code, String message);
    }

    /**
     * Same contract as the other single-read handlers, but the value is a String.
     */
    public interface GetmodCompletionHandler{
        void onSucceed(String value);
        void onFailed(int code, String message);
    }

    public interface GetcaloliCompletionHandler{
        void onSucceed(Integer value);
        void onFailed(int code, String message);
    }

    public interface GetdistanceCompletionHandler{
        void onSucceed(Integer value);
        void onFailed(int code, String message);
    }
 
}
