package com.xiaomi.smarthome.tv.ui.view.bean;

/**
 * One country of the country/server choice: its shown name, its country code and the code of the
 * server that serves it.
 */
public class CountryBean {
    private final String name;
    private final String countyCode;
    private final String serverCode;

    public CountryBean(String name, String countyCode, String serverCode) {
        this.name = name;
        this.countyCode = countyCode;
        this.serverCode = serverCode;
    }

    public String getName() {
        return name;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getServerCode() {
        return serverCode;
    }
}
