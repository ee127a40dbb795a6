// Stand-in for the Syvolin camera SDK's command helper: commands go to the stand-in AntsCamera.
package com.syvolin.camera.sdk;

import com.tutk.IOTC.EventInfo;

import java.util.List;

public class CameraCommandHelper {
    private final AntsCamera camera;

    CameraCommandHelper(AntsCamera camera) {
        this.camera = camera;
    }

    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    /** 0 auto, 1 high, 2 low; answered with the resolution now in use, or -1 while not connected. */
    public void setResolution(int resolution, OnCommandResponse<Integer> response) {
        if (!camera.isConnected()) {
            response.onError(-1);
            return;
        }
        camera.setResolutionType(resolution);
        response.onResult(resolution);
    }

    public interface OnGetEventsCommandResponse {
        void onEvents(List<EventInfo> events, int totalCount);

        void onError(int errorCode);
    }

    /** The camera's recordings between two times (ms). */
    public void getEvents(long start, long end, OnGetEventsCommandResponse response) {
        if (!camera.isConnected()) {
            response.onError(-1);
            return;
        }
        List<EventInfo> events = camera.getRecords(start, end);
        response.onEvents(events, events.size());
    }
}
