/*
 * Checks the walking pad model inside the device SDK. Registering the model under its model string
 * and device type lets the manager, once opened, build a KsmbWalkingpad for did wp.1001. A
 * listener on the pad's service records mode changes; a SetMod action with mod set to night is
 * invoked through the manipulator, and the mode is then read back. The expected order is therefore
 * the notification first, then the read value.
 */
package com.xiaomi.smarthome.tv.core.devices.ksmb_walkingpad_v1;

import static org.junit.Assert.assertEquals;

import com.lanvirel.api.CompletionHandler;
import com.lanvirel.api.DeviceManipulator;
import com.lanvirel.api.MiotManager;
import com.lanvirel.common.device.Service;
import com.lanvirel.common.device.invocation.ActionInfo;
import com.lanvirel.common.device.invocation.ActionInfoFactory;
import com.lanvirel.common.model.DeviceModelFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KsmbWalkingpadTest {

    @Test
    public void registeredModelBuildsTheWalkingPadWhoseServiceHearsChanges() throws Exception {
        MiotManager.getInstance().addModel(DeviceModelFactory.createDeviceModel(RuntimeEnvironment.getApplication(),
                "ksmb.walkingpad.v1", "urn:miot-spec-v2:device:walkingpad", KsmbWalkingpad.class));
        // open() comes after addModel so the manager knows the model when it creates devices. The
        // cast has no null check and fails if wp.1001 was not built.
        MiotManager.getInstance().open();
        KsmbWalkingpad pad = (KsmbWalkingpad) MiotManager.getDeviceManager().getDevice("wp.1001");
        List<String> seen = new ArrayList<>();
        // Shared handler for the subscription. Any failure lands in seen and breaks the final
        // string comparison.
        CompletionHandler ignore = new CompletionHandler() {
            public void onSucceed() {
            }

            public void onFailed(int code, String message) {
                seen.add("failed " + code);
            }
        };
        pad.mWalkingpadService.subscribeNotifications(ignore, new WalkingpadService.PropertyNotificationListener() {
            public void onStepChanged(Integer step) {
            }

            public void onTimeChanged(Integer time) {
            }

            public void onModChanged(String mod) {
                seen.add("mod " + mod);
            }

            public void onCaloliChanged(Integer caloli) {
            }

            public void onDistanceChanged(Integer distance) {
            }
        });

        Service service = pad.mWalkingpadService.getService();
        // The action is looked up by name on the service itself, so the info carries that
        // service's own argument definitions.
        ActionInfo setMod = ActionInfoFactory.create(service, service.getAction("SetMod"));
        setMod.setArgumentValue("mod", "night");
        MiotManager.getDeviceManipulator().invoke(setMod, new DeviceManipulator.InvokeCompletionHandler() {
            public void onSucceed(ActionInfo info) {
            }

            public void onFailed(int code, String message) {
                seen.add("failed " + code);
            }
        });
        // The read runs after the invoke, so it should see the mode the action just set.
        pad.mWalkingpadService.getmod(new WalkingpadService.GetmodCompletionHandler() {
            public void onSucceed(String value) {
                seen.add("read " + value);
            }

            public void onFailed(int code, String message) {
                seen.add("failed " + code);
            }
        });
        // The list's toString must match exactly: a failure entry, a missing notification or an
        // extra one all change it.
        assertEquals("[mod night, read night]", seen.toString());
    }
}
