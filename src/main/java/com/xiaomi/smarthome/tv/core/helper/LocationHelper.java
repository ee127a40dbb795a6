/*
 * Resolves a weather city code from the device's saved location. getSavedLocation reads
 * coordinates from a system setting, and getCityCode turns them into a code. It reverse-geocodes
 * the coordinates, shortens the administrative names with the static maps, and walks a province,
 * city, district tree parsed once from a bundled JSON asset into the shared static cityWeatherMap.
 * Any missing location, failed geocode or unmatched name falls back to DEFAULT_CITY_CODE_BEIJING.
 * GetLocationSubscriber2 exposes the saved-location read as an rx Single.
 */
package com.xiaomi.smarthome.tv.core.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.apkfuns.logutils.LogUtils;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

public class LocationHelper {
    public static final String cityWeatherJson = "location/cityWeather.json";

    /**
     * Fallback result of getCityCode and lookupCityCode when there is no location, no geocoded
     * address, or no match in the tree.
     */
    public static String DEFAULT_CITY_CODE_BEIJING = "101010100";

    /**
     * Full province names mapped to the short form used as top-level keys of cityWeatherMap;
     * toShortCity consults it before its suffix-trimming rule.
     */
    public static TreeMap<String, String> CN_PROVINCE_MAP = new TreeMap<>();
    /**
     * Names that trimming one trailing character would not shorten correctly, mapped to their
     * short forms; used for both locality and sub-locality.
     */
    public static TreeMap<String, String> CN_CITY_MAP = new TreeMap<>();
    public static TreeMap<String, Pair<Integer, Integer>> CN_CITY_NORTH_EAST_MAP = new TreeMap<>();
    /**
     * Short province names whose geocoded locality is really a district, which makes
     * lookupCityCode shift the names one level down.
     */
    public static Set<String> CN_MUNICIPALITY = new HashSet<>();
    static {
        CN_MUNICIPALITY.add("北京");
        CN_MUNICIPALITY.add("上海");
        CN_MUNICIPALITY.add("天津");
        CN_MUNICIPALITY.add("重庆");

        CN_PROVINCE_MAP.put("广西壮族自治区", "广西");
        CN_PROVINCE_MAP.put("宁夏回族自治区", "宁夏");
        CN_PROVINCE_MAP.put("内蒙古自治区", "内蒙古");
        CN_PROVINCE_MAP.put("西藏自治区", "西藏");
        CN_PROVINCE_MAP.put("新疆维吾尔自治区", "新疆");
        CN_PROVINCE_MAP.put("澳门特别行政区", "澳门");
        CN_PROVINCE_MAP.put("香港特别行政区", "香港");

        CN_CITY_MAP.put("西双版纳傣族自治州", "西双版纳");
        CN_CITY_MAP.put("延边朝鲜族自治州", "延边");
        CN_CITY_MAP.put("大兴安岭地区", "大兴安岭");
        CN_CITY_MAP.put("恩施土家族苗族自治州", "恩施");
        CN_CITY_MAP.put("神农架", "神农架");
        CN_CITY_MAP.put("湘西土家族苗族自治州", "湘西");
        CN_CITY_MAP.put("阿坝藏族羌族自治州", "阿坝");
        CN_CITY_MAP.put("甘孜藏族自治州", "甘孜");
        CN_CITY_MAP.put("凉山彝族自治州", "凉山");
        CN_CITY_MAP.put("黔西南布依族苗族自治州", "黔西南");
        CN_CITY_MAP.put("毕节地区", "毕节");
        CN_CITY_MAP.put("黔东南苗族侗族自治州", "黔东南");
        CN_CITY_MAP.put("黔南布依族苗族自治州", "黔南");
        CN_CITY_MAP.put("楚雄彝族自治州", "楚雄");
        CN_CITY_MAP.put("红河哈尼族彝族自治州", "红河");
        CN_CITY_MAP.put("文山壮族苗族自治州", "文山");
        CN_CITY_MAP.put("大理白族自治州", "大理");
        CN_CITY_MAP.put("德宏傣族景颇族自治州", "德宏");
        CN_CITY_MAP.put("怒江傈僳族自治州", "怒江");
        CN_CITY_MAP.put("迪庆藏族自治州", "迪庆");
        CN_CITY_MAP.put("临夏回族自治州", "临夏");
        CN_CITY_MAP.put("甘南藏族自治州", "甘南");
        CN_CITY_MAP.put("海东地区", "海东");
        CN_CITY_MAP.put("海北藏族自治州", "海北");
        CN_CITY_MAP.put("黄南藏族自治州", "黄南");
        CN_CITY_MAP.put("海南藏族自治州", "海南");
        CN_CITY_MAP.put("果洛藏族自治州", "果洛");
        CN_CITY_MAP.put("玉树藏族自治州", "玉树");
        CN_CITY_MAP.put("海西蒙古族藏族自治州", "海西");
        CN_CITY_MAP.put("吐鲁番地区", "吐鲁番");
        CN_CITY_MAP.put("哈密地区", "哈密");
        CN_CITY_MAP.put("昌吉回族自治州", "昌吉");
        CN_CITY_MAP.put("博尔塔拉蒙古自治州", "博尔塔拉");
        CN_CITY_MAP.put("巴音郭楞蒙古自治州", "巴音郭楞");
        CN_CITY_MAP.put("阿克苏地区", "阿克苏");
        CN_CITY_MAP.put("克孜勒苏柯尔克孜自治州", "克孜勒苏");
        CN_CITY_MAP.put("喀什地区", "喀什");
        CN_CITY_MAP.put("和田地区", "和田");
        CN_CITY_MAP.put("伊犁哈萨克自治州", "伊犁");
        CN_CITY_MAP.put("塔城地区", "塔城");
        CN_CITY_MAP.put("阿勒泰地区", "阿勒泰");
        CN_CITY_MAP.put("青龙满族自治县", "青龙");
        CN_CITY_MAP.put("峰峰矿区", "峰峰");
        CN_CITY_MAP.put("鹰手营子矿区", "鹰手营子");
        CN_CITY_MAP.put("丰宁满族自治县", "丰宁");
        CN_CITY_MAP.put("宽城满族自治县", "宽城");
        CN_CITY_MAP.put("围场满族蒙古族自治县", "围场");
        CN_CITY_MAP.put("孟村回族自治县", "孟村");
        CN_CITY_MAP.put("大厂回族自治县", "大厂");
        CN_CITY_MAP.put("澳门特别行政区", "澳门");
        CN_CITY_MAP.put("香港特别行政区", "香港");
    }

    /**
     * Lazily filled by getCityCode on the first non-null location and never rebuilt afterwards; a
     * load that failed partway keeps whatever entries were parsed before the failure.
     */
    public static Map<String, Map<String, Map<String, String>>> cityWeatherMap = null;

    /**
     * Returns null on any failure, including an absent setting, malformed JSON, missing keys or
     * non-numeric strings, because every exception is caught.
     */
    public static Location getSavedLocation(Context context) {
        Location location = null;
        try {
            String locationObjStr = Settings.System.getString(context.getContentResolver(), "mitv_user_location");
            LogUtils.d("location object %s", locationObjStr);

            // The setting stores longitude and latitude as JSON string values, which are parsed to
            // doubles below.
            JSONObject locationObj = new JSONObject(locationObjStr);
            String longitudeStr = locationObj.getString("longitude");
            final String latitudeStr = locationObj.getString("latitude");
            location = new Location("MiTV");
            location.setLongitude(Double.parseDouble(longitudeStr));
            location.setLatitude(Double.parseDouble(latitudeStr));
        } catch (Exception e) {
            e.printStackTrace();
            location = null;
        }
        return location;
    }

    /**
     * Null location short-circuits to the default code without loading the asset or creating a
     * Geocoder.
     */
    public static String getCityCode(Location location) {
        String cityCode;

        if (location == null) {
            cityCode = DEFAULT_CITY_CODE_BEIJING;
        } else {
            if (cityWeatherMap == null) {
                cityWeatherMap = loadCityWeatherJson();
            }
            cityCode = lookupCityCode(cityWeatherMap, location);
        }

        return cityCode;
    }

    // Builds province -> city -> district -> city code from the bundled asset
    public static Map<String, Map<String, Map<String, String>>> loadCityWeatherJson() {
        // Built fresh on each call; an IOException or JSONException returns the provinces
        // completed so far, or an empty map.
        Map<String, Map<String, Map<String, String>>> cityWeatherMap = new HashMap<>();
        InputStream inputStream = null;
        StringWriter stringWriter = null;
        try {
            inputStream = CoreApi.getAppContext().getAssets().open(cityWeatherJson);
            stringWriter = new StringWriter();
            // The asset is read fully into memory before parsing because JSONObject needs the
            // whole text.
            IOUtils.copy(inputStream, stringWriter);
            String jsonString = stringWriter.toString();
            JSONObject rootObject = new JSONObject(jsonString);
            Iterator<String> provinceItr = rootObject.keys();
            while (provinceItr.hasNext()) {
                String provinceName = provinceItr.next();
                JSONObject provinceObj = rootObject.optJSONObject(provinceName);
                if (provinceObj == null)  continue;

                JSONArray cityArray = provinceObj.optJSONArray("child");
                // Provinces, cities and districts with missing or empty data are skipped, so every
                // map in the result is non-empty.
                if (cityArray == null || cityArray.length() <= 0) continue;

                Map<String, Map<String, String>> lvl3Map = new HashMap<>();
                for (int i = 0; i < cityArray.length(); i++) {
                    JSONObject cityObj = cityArray.optJSONObject(i);
                    if (cityObj == null)  continue;

                    String cityName = cityObj.optString("name");
                    if (TextUtils.isEmpty(cityName)) continue;

                    JSONArray lvl3Array = cityObj.optJSONArray("child");
                    if (lvl3Array == null || lvl3Array.length() <= 0) continue;

                    Map<String, String> lvl4Map = new HashMap<>();
                    for (int j = 0; j < lvl3Array.length(); j++) {
                        JSONObject lvl3CityObj = lvl3Array.optJSONObject(j);
                        String lvl3CityName = lvl3CityObj.optString("name");
                        if (TextUtils.isEmpty(lvl3CityName)) continue;

                        String cityCode = lvl3CityObj.optString("id");
                        if (TextUtils.isEmpty(cityCode)) continue;

                        // A later district with the same name inside one city overwrites the
                        // earlier code.
                        lvl4Map.put(lvl3CityName, cityCode);
                    }
                    if (!lvl4Map.isEmpty()) lvl3Map.put(cityName, lvl4Map);
                }
                if (!lvl3Map.isEmpty()) cityWeatherMap.put(provinceName, lvl3Map);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even when reading or parsing throws; closeQuietly tolerates
            // the null left by an early failure.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(stringWriter);
        }
        return cityWeatherMap;
    }

    /**
     * Takes the tree as a parameter, so callers may pass any map with the same shape; only the
     * first geocoder result is used.
     */
    public static String lookupCityCode(Map<String, Map<String, Map<String, String>>> cityWeatherMap, Location loc) {
        String cityCode = null;
        if (loc == null) {
            cityCode = DEFAULT_CITY_CODE_BEIJING;
        } else {
            Geocoder geocoder = new Geocoder(CoreApi.getAppContext());
            Address address = null;
            try {
                List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                address = null;
            }

            // No address, because of no results or an exception such as a missing geocoding
            // backend, yields the default code.
            if (address == null) {
                cityCode = DEFAULT_CITY_CODE_BEIJING;
            } else {
                LogUtils.d("lastAddress %s", address.toString());
                String countryName = address.getCountryName();
                // Admin area, locality and sub-locality are normalised to the short keys used in
                // the asset so the three map lookups can match.
                String provinceName = toShortCity(CN_PROVINCE_MAP, address.getAdminArea());
                String cityName = toShortCity(CN_CITY_MAP, address.getLocality());
                String lvl3CityName = toShortCity(CN_CITY_MAP, address.getSubLocality());
                // For municipalities the geocoder reports the district as the locality; shift one level down
                if (TextUtils.isEmpty(lvl3CityName) && isMunicipality(provinceName)) {
                    if (!provinceName.equals(cityName)) {
                        lvl3CityName = cityName;
                        cityName = provinceName;
                    }
                }
                String lvl4CityName = address.getThoroughfare();

                // Each level must match exactly; a miss at province, city or district leaves
                // cityCode null.
                Map<String, Map<String, String>> lvl2Map = cityWeatherMap.get(provinceName);
                if (lvl2Map != null) {
                    Map<String, String> lvl3Map = lvl2Map.get(cityName);
                    if (lvl3Map != null) {
                        // containsKey guards a null district name, because HashMap accepts null
                        // keys and would otherwise look up a null entry.
                        if (lvl3Map.containsKey(lvl3CityName)) {
                            cityCode = lvl3Map.get(lvl3CityName);
                        }
                    }
                }

                if (cityCode == null) {
                    cityCode = DEFAULT_CITY_CODE_BEIJING;
                }
            }
        }

        return cityCode;
    }

    /**
     * The argument is already shortened; full names such as 北京市 would not match this set.
     */
    private static boolean isMunicipality(String city) {
        return CN_MUNICIPALITY.contains(city);
    }

    // Uses the mapped short name, otherwise drops the last character (e.g. the administrative suffix)
    private static String toShortCity(Map<String, String> cityMap, String raw_city) {
        String city = raw_city;
        if (!TextUtils.isEmpty(city)) {
            if (cityMap.get(city) != null) {
                city = cityMap.get(city);
            } else {
                // Example: a three-character name with no map entry becomes its first two
                // characters. A one-character name becomes empty, and an empty or null input is
                // returned unchanged.
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    /**
     * Single source that emits the saved location when subscribed; the read runs on the
     * subscribing thread.
     */
    public static class GetLocationSubscriber2
            implements Single.OnSubscribe<Location> {
        @Override
        public void call(SingleSubscriber<? super Location> oneSubscriber) {
            emitLocation(oneSubscriber);
        }

        public void emitLocation(SingleSubscriber<? super Location> singleSubscriber) {
            Location location = getSavedLocation(CoreApi.getAppContext());
            // onSuccess is called even when getSavedLocation returned null, so subscribers receive
            // null rather than an error. getCityCode then maps null to the default code.
            singleSubscriber.onSuccess(location);
        }
    }
}
