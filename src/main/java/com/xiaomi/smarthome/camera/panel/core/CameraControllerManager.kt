/*
 * Keeps camera view controllers per did in an LRU cache and delays tearing them down, so a device
 * that is reopened soon reuses its connection. getCameraPlayerController returns the cached
 * controller or builds one, and cancels any pending delayed disconnect for that did. release stops
 * playback, then releases doorbell controllers at once. For other devices it schedules a
 * disconnect on the main-looper handler and keeps the callback for that later release.
 */
package com.xiaomi.smarthome.camera.panel.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.LruCache

import app.sylanor.AVLog

object CameraControllerManager {

    private const val TAG = "CameraControllerManager"

    private const val MSG_DELAY_DISCONNECT = 1
    /**
     * 10 * 3 * 1000 = 30000 ms, so a released non-doorbell connection lingers 30 seconds.
     */
    private const val DELAY_TIME = (10 * 3 * 1000).toLong()

    /**
     * addConnection frees slots at MAX_CACHE_CONNECTION, so this bound of 6 is only reached when
     * no controller agrees to release.
     */
    private val mLruCameraConnection = LruCache<String, ICameraViewController>(6)
    /**
     * Callbacks waiting for a scheduled disconnect; a cancelled entry is set to null, not removed.
     */
    private val mDelayDisconnectCallbacks = HashMap<String, ICameraControllerCallback?>()
    private const val MAX_CACHE_CONNECTION = 4

    private fun addConnection(did: String, connection: ICameraViewController) {
        var shouldRemove = true
        // Walks the snapshot from least to most recently used and evicts the first controller
        // whose release returns true. Example: with 4 cached, if the first refuses and the second
        // accepts, the second is removed and the size is 3, so the loop ends. If none accept, the
        // loop stops and the put still happens.
        while (shouldRemove && mLruCameraConnection.size() >= MAX_CACHE_CONNECTION) {
            shouldRemove = false
            val snapshot = mLruCameraConnection.snapshot()
            var didToRemove: String? = null
            for ((did, controller) in snapshot) {
                if (controller.release(mDelayDisconnectCallbacks[did])) {
                    shouldRemove = true
                    didToRemove = did
                    break
                }
            }
            if (didToRemove != null) {
                mLruCameraConnection.remove(didToRemove)
                // Cancels the evicted did's delayed disconnect so it cannot fire for a controller
                // that is already released.
                removeDisconnectMsg(didToRemove)
                AVLog.logAll(
                    TAG,
                    "remove cameraViewController for lru connection is full did:" + didToRemove + " size " + mLruCameraConnection.size()
                )
            }
        }
        mLruCameraConnection.put(did, connection)
        AVLog.logAll(TAG, "addConnection $did size ${mLruCameraConnection.size()}")
    }


    private val sHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_DELAY_DISCONNECT -> {
                    // msg.obj is the did passed in release.
                    doDelayDisconnect(msg.obj as String)
                }
            }
        }
    }

    private fun doDelayDisconnect(did: String) {
        val cameraConnection = mLruCameraConnection[did]
        // The stored callback is taken out only when a controller is cached. If release returns
        // false, the controller stays in the cache.
        if (cameraConnection != null && cameraConnection.release(mDelayDisconnectCallbacks.remove(did))) {
            mLruCameraConnection.remove(did)
            AVLog.logAll(TAG, "doDelayDisconnect for did remove size:$did ${mLruCameraConnection.size()}")
        }

        AVLog.logAll(TAG, "doDelayDisconnect for did size:$did ${mLruCameraConnection.size()}")
    }

    private fun removeDisconnectMsg(did: String) {
        sHandler.removeMessages(MSG_DELAY_DISCONNECT, did)
        mDelayDisconnectCallbacks[did] = null
        AVLog.logAllFormat(TAG, "removeDisconnectMsg for did %s", did)
    }

    fun getCameraPlayerController(cameraDevice: CtrlCameraDevice): ICameraViewController {
        var connection = mLruCameraConnection[cameraDevice.did]
        if (connection == null) {
            connection = getCameraPlayViewController(cameraDevice)
            addConnection(cameraDevice.did, connection)
        }
        // Runs on both hit and miss, so reopening within the delay keeps the connection alive.
        removeDisconnectMsg(cameraDevice.did)

        return connection
    }

    fun release(did: String, callback: ICameraControllerCallback?) {
        val connection = mLruCameraConnection[did]
        connection?.stopPlay(callback)
        // Clears any earlier schedule first, so a did has at most one pending disconnect.
        removeDisconnectMsg(did)
        // With no cached controller the delayed message is still sent, and doDelayDisconnect then
        // only logs.
        if (connection != null && connection.isDoorbell) {
            connection.release(callback)
            mLruCameraConnection.remove(did)
        } else {
            mDelayDisconnectCallbacks[did] = callback
            sHandler.sendMessageDelayed(sHandler.obtainMessage(MSG_DELAY_DISCONNECT, did), DELAY_TIME)
        }
        AVLog.logAll(TAG, "connection release ,did:$did ${connection?.isDoorbell}")
    }
}
