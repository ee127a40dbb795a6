package com.xiaomi.smarthome.core.env.bean;

/** Humidity, PM2.5 and temperature as the cloud reports them (text). */
public class EnvInfo {
    public String hum;
    public String pm25;
    public String temp;
}
