/*
 * Builds a new CameraViewController for a device, typed as its ICameraViewController.
 */
package com.xiaomi.smarthome.camera.panel.core

fun getCameraPlayViewController(cameraDevice: CtrlCameraDevice): ICameraViewController{
    return CameraViewController(cameraDevice)
}
