package com.xiaomi.smarthome.tv.device.walkingpad;

/**
 * One read of a walking pad, treadmill or bike: distance in metres, time in seconds, energy
 * scaled by 1000, status 1 idle / 2 busy, mode 1 auto / 2 manual; heart
 * rate (treadmill m1), pedal rpm and resistance (bike).
 */
public class WPCommonDataHolder {
    public int mMode;
    public int mStatus;
    public int mStep;
    public Double mTime = 0d;
    public double mDistance;
    public double mEnergy;
    public double mSpeedLevel;
    public boolean mSwitchStatus;
    public int mHeart;
    public int mRpm;
    public int mResistance;
}
