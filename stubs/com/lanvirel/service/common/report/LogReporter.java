// Stand-in for the device SDK's log upload: no upload server; each report is kept in memory for this process.
package com.lanvirel.service.common.report;

import com.lanvirel.common.people.People;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LogReporter {

    /** The reports sent so far, each as {"type", "time", "user", "log"}. */
    public static final List<JSONObject> REPORTS = new ArrayList<>();

    public static void report(People people, String type, long time, JSONObject log, Callback<Object> callback) {
        if (people == null) {
            callback.onFailure("no account");
            return;
        }
        JSONObject report = new JSONObject();
        try {
            report.put("type", type).put("time", time).put("user", people.getUserId()).put("log", log);
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
            return;
        }
        synchronized (REPORTS) {
            REPORTS.add(report);
        }
        callback.onSuccess(report);
    }
}
