/*
 * Maps a device-type URN string to suffix strings such as ".2.5" and to DataFormat values, then
 * joins those suffixes into property lists for reading and into subscription names. getProperties
 * appends each suffix to a device id and pairs it with a format from the matching getPropDef
 * method, while getSubscribePropName puts PREFIX before the suffixes instead. All members are
 * static and share no mutable state, so they can be called in any order. A type that no switch
 * knows gives "" suffixes and fallback formats. A null devType makes every String switch throw a
 * NullPointerException, but the TextUtils-based checks simply return false.
 */
package com.xiaomi.smarthome.tv.device.walkingpad;

import android.text.TextUtils;

import com.mi.iot.common.instance.DataFormat;
import com.mi.iot.common.instance.Property;
import com.mi.iot.common.instance.PropertyDefinition;

import java.util.ArrayList;
import java.util.List;

public class WalkingPadPropertiesUtil {
    /**
     * Joined directly to suffixes with no separator, so "prop" + ".2.5" gives "prop.2.5".
     */
    public static final String PREFIX = "prop";
    /**
     * The m1v1 and m2 URNs fall through to one shared case. Any URN not listed returns "".
     */
    public static String getPropDistance(String devType){
        switch (devType) {
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.5";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.5";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.5";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.8";
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return ".3.6";
        }
        return "";
    }

    /**
     * Returns the same suffix whatever the device; in the code shown it is only reached on the
     * bike path.
     */
    public static String getPropRPM() {
        return ".2.4";
    }

    /**
     * Suffixes differ by model, so a value from one device type cannot be reused for another: the
     * M1 gives ".2.8" here, while ".2.8" is the calorie suffix on V1 and V3.
     */
    public static String getPropTime(String devType){
        switch (devType) {
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.6";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.6";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.8";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.11";
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return ".3.5";
        }
        return "";
    }
    /**
     * Calorie suffix, paired in getProperties with the format from getPropDefCal.
     */
    public static String getPropCal(String devType){
        switch (devType) {
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.8";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.8";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.6";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.14";
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return ".3.7";
        }
        return "";
    }
    /**
     * Constant suffix; getProperties adds it only for the M1. It equals the bike's distance
     * suffix, but the two never appear in the same list.
     */
    public static String getPropHeart(){
        return ".3.6";
    }
    /**
     * TextUtils.equals accepts null, so a null type gives false here instead of an exception.
     */
    public static boolean isBike(String devType) {
        return TextUtils.equals(devType, "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1");
    }
    /**
     * Suffix match: for example, value "prop.2.5" with key ".2.5" gives true. An empty or null
     * argument on either side gives false before endsWith is reached.
     */
    public static boolean isKeyContained(String value, String key) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return false;
        }
        return value.endsWith(key);
    }
    /**
     * Exact match on one URN only, so the m1v1 and m2 treadmills are not M1 and get neither the
     * heart nor the mode entry in getProperties.
     */
    public static boolean isM1(String devType) {
        return TextUtils.equals(devType, "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2");
    }

    /**
     * Exact match on the ksmb-v1 URN; used to decide whether getProperties adds a mode entry.
     */
    public static boolean isV1(String devType) {
        return TextUtils.equals(devType, "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1");
    }

    /**
     * Exact match on the ksmb-v3 URN; used only for the mode check in getProperties.
     */
    public static boolean isV3(String devType) {
        return TextUtils.equals(devType, "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1");
    }
    /**
     * Builds a fresh list on each call. For V1 with did "abc" the result is "abc.2.5" UINT32,
     * "abc.2.6" UINT32, "abc.2.8" UINT32, "abc.2.7" UINT32, "abc.2.1" BOOL, "abc.2.4" FLOAT,
     * "abc.2.2" UINT8, "abc.2.3" UINT8, for eight entries.
     */
    public static List<Property> getProperties(String did,String devType) {
        List<Property> list = new ArrayList<>();
        // Distance and time take their format from one shared method, so they always have the same
        // format.
        list.add(new Property(did + getPropDistance(devType), new PropertyDefinition(getPropDefDistanceAndTime(devType))));
        list.add(new Property(did + getPropTime(devType), new PropertyDefinition(getPropDefDistanceAndTime(devType))));
        list.add(new Property(did + getPropCal(devType), new PropertyDefinition(getPropDefCal(devType))));
        if (isM1(devType)) {
            list.add(new Property(did + getPropHeart(), new PropertyDefinition(DataFormat.UINT8)));
        }
        // A bike gets resistance and RPM entries, while every other type gets step, switch and
        // speed entries. getPropSpeedLevel has no bike case, so this branch keeps it from being
        // asked for one.
        if(isBike(devType)) {
            list.add(new Property(did + getPropResistanceLevel(), new PropertyDefinition(DataFormat.UINT8)));
            list.add(new Property(did + getPropRPM(), new PropertyDefinition(DataFormat.UINT8)));
        } else{
            list.add(new Property(did + getPropStep(devType), new PropertyDefinition(DataFormat.UINT32)));
            list.add(new Property(did + getPropSwitchStatus(devType), new PropertyDefinition(getPropDefSwitchStatus(devType))));
            list.add(new Property(did + getPropSpeedLevel(devType), new PropertyDefinition(getPropDefSpeedLevel(devType))));
        }
        // m1v1 and m2 are left out here, which matches getPropMode returning "" for them.
        if (isV1(devType) || isV3(devType) || isM1(devType) || isBike(devType)) {
            list.add(new Property(did + getPropMode(devType), new PropertyDefinition(DataFormat.UINT8)));
        }
        // Status is added for every type, always as the last entry.
        list.add(new Property(did + getPropStatus(devType), new PropertyDefinition(DataFormat.UINT8)));
        return list;
    }
    /**
     * The M1 uses UINT16 and the other known types use UINT32. Unknown types fall back to STRING.
     */
    public static DataFormat getPropDefDistanceAndTime(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return DataFormat.UINT16;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return DataFormat.UINT32;
        }
        return DataFormat.STRING;
    }

    /**
     * Only the bike differs here, with UINT16. Unknown types fall back to STRING, as in the
     * distance/time method.
     */
    private static DataFormat getPropDefCal(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return DataFormat.UINT32;
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return DataFormat.UINT16;
        }
        return DataFormat.STRING;
    }

    /**
     * Unknown types fall back to FLOAT, not STRING. The bike case gives UINT8, but getProperties
     * never asks for it because bikes skip the speed entry.
     */
    public static DataFormat getPropDefSpeedLevel(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return DataFormat.FLOAT;
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return DataFormat.FLOAT;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return DataFormat.FLOAT;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return DataFormat.FLOAT;
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return DataFormat.UINT8;
        }
        return DataFormat.FLOAT;
    }

    /**
     * Unknown types fall back to BOOL. The bike's UINT8 is never used by getProperties, since
     * bikes take the other branch.
     */
    public static DataFormat getPropDefSwitchStatus(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return DataFormat.BOOL;
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return DataFormat.BOOL;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return DataFormat.BOOL;
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return DataFormat.BOOL;
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return DataFormat.UINT8;
        }
        return DataFormat.BOOL;
    }

    /**
     * m1v1 and m2 have no case and return "".
     */
    public static String getPropMode(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.2";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.4";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.4";
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return ".2.6";
        }
        return "";
    }


    /**
     * Matches the distance suffix of V1, V3 and the M1, but it is only added for the bike, whose
     * distance suffix is ".3.6", so the two never meet in one list.
     */
    public static String getPropResistanceLevel(){
        return ".2.5";
    }


    /**
     * There is no bike case, so a bike returns "".
     */
    public static String getPropSpeedLevel(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.4";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.3";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.3";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.3";
        }
        return "";
    }

    /**
     * Covers all five known URNs, so any known type yields a non-empty status suffix.
     */
    public static String getPropStatus(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.3";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.2";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.7";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.18";
            case "urn:miot-spec-v2:device:stationary-bicycle:0000A0AE:runmi-jscrm1:1":
                return ".2.1";
        }
        return "";
    }

    /**
     * The bike has no step suffix and returns "".
     */
    public static String getPropStep(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.7";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.7";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.13";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.17";
        }
        return "";
    }

    /**
     * Every known non-bike type gives ".2.1", which is the bike's status suffix. Bikes never call
     * this method in the code shown.
     */
    public static String getPropSwitchStatus(String devType){
        switch (devType){
            case "urn:miot-spec-v2:device:walking-pad:0000A018:ksmb-v1:1":
                return ".2.1";
            case "urn:miot-spec-v2:device:walking-pad:0000A02F:ksmb-v3:1":
                return ".2.1";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1:2":
                return ".2.1";
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m1v1:1":
            case "urn:miot-spec-v2:device:treadmill:0000A035:ksmb-m2:1":
                return ".2.1";
        }
        return "";
    }

    /**
     * Subscribes to fewer properties than getProperties reads: there is no heart, speed or mode
     * entry here. For the bike the result is "prop.3.6", "prop.3.7", "prop.3.5", "prop.2.1",
     * "prop.2.5", "prop.2.4". An unknown type yields six entries that are just "prop".
     */
    public static List<String> getSubscribePropName(String devType){
        List<String> list =new ArrayList<>();
        list.add(PREFIX+getPropDistance(devType));
        list.add(PREFIX+getPropCal(devType));
        list.add(PREFIX+getPropTime(devType));
        list.add(PREFIX+getPropStatus(devType));
        if(isBike(devType)){
            list.add(PREFIX+getPropResistanceLevel());
            list.add(PREFIX+getPropRPM());
        } else{
            list.add(PREFIX+getPropStep(devType));
            list.add(PREFIX+getPropSwitchStatus(devType));
        }

        return list;
    }
}
