// Stand-in for the camera plugin SDK's MISS connection options (opaque to the app).
package com.xiaomi.smarthome.camera;

public class MissConfig {
}
