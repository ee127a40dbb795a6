// Stand-in for the camera plugin SDK's connection helper type (opaque to the app).
package com.xiaomi.smarthome.camera;

public interface IXmConnectionClientAssist {
}
