package com.xiaomi.smarthome.tv.core.bean;

/**
 * Readings of one area for the dashboard panel: weather, temperature, air quality, the water
 * purifier's inbound and outbound TDS and the air purifier's state, as texts to show.
 */
public class AreaPropInfo {
    public String weather;
    public String temperature;
    public String airQuality;
    public String tdsIn;
    public String tdsOut;
    public String purifier;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public String getTdsIn() {
        return tdsIn;
    }

    public String getTdsOut() {
        return tdsOut;
    }

    public String getPurifier() {
        return purifier;
    }
}
