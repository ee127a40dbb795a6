// Stand-in for the TUTK SDK's EventInfo: one recording on the camera (start, length in seconds).
package com.tutk.IOTC;

import java.util.Calendar;

public class EventInfo {
    public Calendar sTimeDay;
    public int length;

    public EventInfo(Calendar sTimeDay, int length) {
        this.sTimeDay = sTimeDay;
        this.length = length;
    }
}
