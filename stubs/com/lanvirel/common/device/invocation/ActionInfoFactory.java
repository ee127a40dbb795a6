// Stand-in for the device SDK's action call factory.
package com.lanvirel.common.device.invocation;

import com.lanvirel.common.device.Action;
import com.lanvirel.common.device.Service;

public class ActionInfoFactory {

    public static ActionInfo create(Service service, Action action) {
        return new ActionInfo(service, action);
    }
}
