// Stand-in for the smart-home cloud API: a loopback HTTP server answering the app's signed RC4 calls from stubs/cloud_data.json.
package com.xiaomi.smarthome.cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.StandInCamera;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.smarthome.tv.core.utils.crypto.CloudCoder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.Coder;
import com.xiaomi.smarthome.tv.core.utils.crypto.rc4coder.RC4DropCoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cloud under /app: the form's signature is checked with the key made from the signed-in
 * account's ssecurity (the sign-in stand-in's, found by the serviceToken cookie) and _nonce, the
 * "data" parameter is decrypted, and the reply envelope {code, message, result} goes back RC4-drop
 * encrypted. Property sets, extra data, scene runs, privacy and stat uploads are kept in memory.
 */
public class CloudStandIn {
    private static final String SCENES = "/appgateway/miot/appsceneservice/AppSceneService/";
    private static CloudStandIn sInstance;

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, JSONObject> mDevices = new java.util.LinkedHashMap<>();
    /** Scene ids in the order they were run. */
    public final List<String> sceneRuns = Collections.synchronizedList(new ArrayList<>());
    /** Extra data by did, as set_extra_data left it. */
    public final Map<String, JSONObject> extraData = new HashMap<>();
    /** Privacy agreements and stat uploads, their data as received. */
    public final List<String> privacy = Collections.synchronizedList(new ArrayList<>());
    public final List<String> stats = Collections.synchronizedList(new ArrayList<>());
    private final java.util.Set<String> mDeletedActs = new java.util.HashSet<>();
    private int mSubscriptions;

    /** Starts the stand-in once on 127.0.0.1:port (0 picks a free one) and points cloud.url at it. */
    public static synchronized CloudStandIn start(int port) throws IOException {
        if (sInstance == null) {
            sInstance = new CloudStandIn(port, System.getProperty("cloud.data", "stubs/cloud_data.json"));
        }
        System.setProperty("cloud.url", "http://127.0.0.1:" + sInstance.mServer.getAddress().getPort());
        return sInstance;
    }

    /** The running stand-in's devices by did, the objects it serves and changes (the device SDK stand-ins share them), or null. */
    public static synchronized Map<String, JSONObject> devices() {
        return sInstance == null ? null : sInstance.mDevices;
    }

    private CloudStandIn(int port, String dataFile) throws IOException {
        try {
            mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            JSONArray devices = mData.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                mDevices.put(devices.getJSONObject(i).getString("did"), devices.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out = new byte[0];
        int status = 200;
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().add("Date", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)));
        if (path.equals("/app/service/getappconfig")) {
            out = appConfig(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/app/") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new TreeMap<>();
            for (String kv : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) {
                    form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
                }
            }
            String ssecurity = ssecurity(exchange.getRequestHeaders().getFirst("Cookie"));
            String nonce = form.remove("_nonce");
            String signature = form.remove("signature");
            if (ssecurity == null || nonce == null) {
                status = 401;
            } else {
                String key = key(ssecurity, nonce);
                String api = path.substring("/app".length());
                RC4DropCoder coder = new RC4DropCoder(key);
                String body;
                if (signature == null || !signature.equals(CloudCoder.generateSignature("POST", api, form, key))) {
                    body = reply(-3, "invalid signature", null);
                } else {
                    String data = form.containsKey("data") ? coder.decrypt(form.get("data")) : "{}";
                    body = answer(api, data);
                }
                out = coder.encrypt(body).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The ssecurity of the account whose serviceToken the sign-in stand-in issued, or null. */
    private static String ssecurity(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";\\s*")) {
            if (part.startsWith("serviceToken=")) {
                try {
                    return XMPassport.answer(XMPassport.URLs.BASE_URL + "/sts?sid=xiaomiio&token="
                            + part.substring("serviceToken=".length())).get("passportsecurity_ph");
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static String key(String ssecurity, String nonce) {
        byte[] sec = Coder.decode(ssecurity);
        byte[] n = Coder.decode(nonce);
        byte[] both = new byte[sec.length + n.length];
        System.arraycopy(sec, 0, both, 0, sec.length);
        System.arraycopy(n, 0, both, sec.length, n.length);
        try {
            return Coder.encode(MessageDigest.getInstance("SHA-256").digest(both));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reply(int code, String message, Object result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", message);
            if (result != null) {
                json.put("result", result);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private synchronized String answer(String api, String text) {
        try {
            JSONObject data = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (api.startsWith("/home/rpc/")) {
                return rpc(api.substring("/home/rpc/".length()), data);
            }
            switch (api) {
                case "/v2/homeroom/gethome":
                    return reply(0, "ok", homes());
                case "/home/device_list":
                    return reply(0, "ok", new JSONObject().put("list", mData.getJSONArray("devices")));
                case SCENES + "GetSpeedySceneList":
                    return reply(0, "ok", new JSONObject().put("list", byRoom(mData.getJSONArray("scenes"))));
                case SCENES + "GetRecommendSceneList":
                    return reply(0, "ok", new JSONObject().put("list", byRoom(mData.getJSONArray("recommended"))));
                case SCENES + "RunScene":
                    return runScene(data.optString("scene_id"));
                case SCENES + "GetSceneInfo":
                    return sceneInfo(data.optString("scene_id"), false);
                case "/v2/scene/get_sceneinfo_by_usid":
                    return sceneInfo(data.optString("us_id"), true);
                case SCENES + "GetTemplateInfo":
                    return templateInfo(data.optLong("template_id"));
                case "/v2/productconfig/single_pull":
                    return products(data.optJSONArray("models"));
                case "/mipush/eventsub":
                    return reply(0, "ok", new JSONObject().put("subId", "sub." + data.optString("did") + "." + (++mSubscriptions)));
                case "/mipush/eventunsub":
                    return reply(0, "ok", new JSONObject());
                case "/smh/get_home_data":
                    return reply(0, "ok", homeData());
                case "/smh/get_env_device":
                    return reply(0, "ok", envDevices());
                case "/smh/get_act_data":
                    return reply(0, "ok", actData());
                case "/smh/batch_del_act_data":
                    Object del = data.opt("del_datas");
                    JSONArray dels = del instanceof JSONArray ? (JSONArray) del : new JSONArray(String.valueOf(del));
                    for (int i = 0; i < dels.length(); i++) {
                        mDeletedActs.add(dels.getJSONObject(i).optString("module_name") + "/" + dels.getJSONObject(i).optString("did"));
                    }
                    return reply(0, "ok", new JSONObject());
                case "/v2/device/set_extra_data":
                    if (!mDevices.containsKey(data.optString("did"))) {
                        return reply(-2, "device not found", null);
                    }
                    extraData.put(data.optString("did"), data.optJSONObject("extra_data"));
                    return reply(0, "ok", new JSONObject());
                case "/v2/user/agree_privacy":
                    privacy.add(text);
                    return reply(0, "ok", new JSONObject());
                case "/v2/stat/upload":
                    stats.add(text);
                    System.out.println("CLOUD STAND-IN: stat upload " + data.optJSONArray("stats"));
                    return reply(0, "ok", new JSONObject());
                case "/smh/get_home_env_data":
                    return reply(0, "ok", homeEnv());
                case "/v2/home/standard_consumable_items":
                    return reply(0, "ok", consumables());
                case "/v2/home/consume_reset":
                    return consumeReset(data.optString("did"), data.optString("prop"));
                case "/device/devicepass":
                case "/home/yunyi":
                    return devicePass(data.optString("did"));
                case "/home/checkversion":
                    JSONObject device = mDevices.get(data.optString("did"));
                    return device == null ? reply(-2, "device not found", null)
                            : reply(0, "ok", device.optJSONObject("ota") == null ? new JSONObject() : device.optJSONObject("ota"));
                default:
                    return reply(-2, "unknown path " + api, null);
            }
        } catch (JSONException e) {
            return reply(-1, "bad request: " + e.getMessage(), null);
        }
    }

    /** {homelist:[{id, name, uid, dids, roomlist:[{id, name, dids}]}], share_home_list:[]} */
    private JSONObject homes() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray homes = mData.getJSONArray("homes");
        for (int i = 0; i < homes.length(); i++) {
            JSONObject h = homes.getJSONObject(i);
            JSONArray rooms = new JSONArray();
            for (int j = 0; j < h.getJSONArray("rooms").length(); j++) {
                JSONObject r = h.getJSONArray("rooms").getJSONObject(j);
                rooms.put(new JSONObject().put("id", r.get("id")).put("name", r.get("name")).put("dids", r.get("dids")));
            }
            list.put(new JSONObject().put("id", h.get("id")).put("name", h.get("name")).put("uid", h.get("uid"))
                    .put("dids", new JSONArray()).put("roomlist", rooms));
        }
        return new JSONObject().put("homelist", list).put("share_home_list", new JSONArray());
    }

    /** Groups items by room_id into [{room_type, room_id, scene_list}]. */
    private JSONArray byRoom(JSONArray items) throws JSONException {
        Map<String, JSONObject> rooms = new java.util.LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String roomId = item.getString("room_id");
            JSONObject room = rooms.get(roomId);
            if (room == null) {
                room = new JSONObject().put("room_id", roomId).put("room_type", room(roomId).optInt("room_type")).put("scene_list", new JSONArray());
                rooms.put(roomId, room);
            }
            room.getJSONArray("scene_list").put(item);
        }
        return new JSONArray(rooms.values());
    }

    /** The room with this id in any home, or an empty one. */
    private JSONObject room(String roomId) throws JSONException {
        JSONArray homes = mData.getJSONArray("homes");
        for (int i = 0; i < homes.length(); i++) {
            JSONArray rooms = homes.getJSONObject(i).getJSONArray("rooms");
            for (int j = 0; j < rooms.length(); j++) {
                if (roomId.equals(rooms.getJSONObject(j).getString("id"))) {
                    return rooms.getJSONObject(j);
                }
            }
        }
        return new JSONObject();
    }

    /** Unknown: -6 "userScene not exists"; expired: -1; else recorded. */
    private String runScene(String sceneId) throws JSONException {
        JSONObject scene = scene(sceneId);
        if (scene == null) {
            return reply(-6, "userScene not exists", null);
        }
        if (scene.optBoolean("expired")) {
            return reply(-1, "scene expired", null);
        }
        sceneRuns.add(sceneId);
        System.out.println("CLOUD STAND-IN: scene " + sceneId + " run");
        JSONArray actions = scene.optJSONArray("actions");
        for (int j = 0; actions != null && j < actions.length(); j++) {
            JSONObject a = actions.getJSONObject(j);
            JSONObject device = mDevices.get(a.getString("did"));
            if (device != null && device.optBoolean("isOnline")) {
                device.getJSONObject("spec").put(a.getInt("siid") + "." + a.getInt("piid"), a.get("value"));
            }
        }
        return reply(0, "ok", new JSONObject());
    }

    /** get_properties / set_properties on the device's "siid.piid" values; other methods are taken as done. */
    private String rpc(String did, JSONObject rpc) throws JSONException {
        JSONObject device = mDevices.get(did);
        if (device == null) {
            return reply(-2, "device not found", null);
        }
        if (!device.optBoolean("isOnline")) {
            return reply(-2, "device offline", null);
        }
        JSONObject spec = device.getJSONObject("spec");
        String method = rpc.optString("method");
        JSONArray params = rpc.optJSONArray("params");
        JSONArray result = new JSONArray();
        if ("get_properties".equals(method) || "set_properties".equals(method)) {
            for (int i = 0; params != null && i < params.length(); i++) {
                JSONObject p = params.getJSONObject(i);
                String id = p.optInt("siid") + "." + p.optInt("piid");
                JSONObject r = new JSONObject().put("did", did).put("siid", p.optInt("siid")).put("piid", p.optInt("piid"));
                if (!spec.has(id)) {
                    r.put("code", -4003);
                } else if ("set_properties".equals(method)) {
                    spec.put(id, p.get("value"));
                    r.put("code", 0);
                } else {
                    r.put("code", 0).put("value", spec.get(id));
                }
                result.put(r);
            }
        } else {
            result.put("ok");
        }
        return reply(0, "ok", result);
    }

    private JSONObject homeEnv() throws JSONException {
        JSONObject env = mData.getJSONObject("env");
        JSONArray rooms = new JSONArray();
        JSONArray homes = mData.getJSONArray("homes");
        for (int i = 0; i < homes.length(); i++) {
            JSONArray list = homes.getJSONObject(i).getJSONArray("rooms");
            for (int j = 0; j < list.length(); j++) {
                JSONObject r = list.getJSONObject(j);
                JSONObject info = env.getJSONObject("rooms").optJSONObject(r.getString("id"));
                if (info != null) {
                    rooms.put(new JSONObject().put("room_id", r.get("id")).put("room_name", r.get("name")).put("env_info", info));
                }
            }
        }
        return new JSONObject().put("home_data", new JSONObject().put("env_info", env.get("home"))).put("room_data", rooms);
    }

    /** {items:[{state, count, ignore_count, consumes_data:[device with details]}]}, grouped by state, those to replace (3) first. */
    private JSONObject consumables() throws JSONException {
        Map<Integer, JSONObject> groups = new TreeMap<>(Collections.reverseOrder());
        JSONArray list = mData.getJSONArray("consumables");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            JSONObject device = mDevices.get(c.getString("did"));
            JSONObject group = groups.get(c.getInt("state"));
            if (group == null) {
                group = new JSONObject().put("state", c.getInt("state")).put("count", 0).put("ignore_count", 0)
                        .put("consumes_data", new JSONArray());
                groups.put(c.getInt("state"), group);
            }
            JSONObject detail = new JSONObject().put("id", c.getLong("id")).put("change_instruction", new JSONArray())
                    .put("consumable_type", c.getString("consumable_type")).put("description", c.getString("description"))
                    .put("exhaust", "").put("extra_url", "").put("inadeq", "").put("intro", "")
                    .put("left_time", c.getString("left_time")).put("pic_urls", new JSONArray()).put("prop", c.getString("prop"))
                    .put("reset_method", "").put("reset_state", 0).put("state", c.getInt("state"))
                    .put("total_life", c.getString("total_life")).put("update_time", (int) (System.currentTimeMillis() / 1000))
                    .put("value", c.getString("value"));
            group.put("count", group.getInt("count") + 1);
            group.getJSONArray("consumes_data").put(new JSONObject().put("ble_gateway", "").put("is_ignore", false)
                    .put("is_online", device.optBoolean("isOnline")).put("model", device.get("model")).put("did", device.get("did"))
                    .put("name", device.get("name")).put("room_id", roomOf(device.getString("did")))
                    .put("time_stamp", (int) (System.currentTimeMillis() / 1000)).put("skip_rpc", false)
                    .put("details", new JSONArray().put(detail)));
        }
        return new JSONObject().put("items", new JSONArray(groups.values()));
    }

    private String roomOf(String did) throws JSONException {
        JSONArray homes = mData.getJSONArray("homes");
        for (int i = 0; i < homes.length(); i++) {
            JSONArray rooms = homes.getJSONObject(i).getJSONArray("rooms");
            for (int j = 0; j < rooms.length(); j++) {
                JSONArray dids = rooms.getJSONObject(j).getJSONArray("dids");
                for (int k = 0; k < dids.length(); k++) {
                    if (did.equals(dids.getString(k))) {
                        return rooms.getJSONObject(j).getString("id");
                    }
                }
            }
        }
        return "0";
    }

    /** A reset fills the consumable up again. */
    private String consumeReset(String did, String prop) throws JSONException {
        JSONArray list = mData.getJSONArray("consumables");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.getString("did").equals(did) && c.getString("prop").equals(prop)) {
                c.put("value", "100").put("left_time", c.getString("total_life")).put("state", 1);
                return reply(0, "ok", new JSONObject());
            }
        }
        return reply(-2, "consumable not found", null);
    }

    /** A camera's P2P id and password, which the stand-in camera is told to expect. */
    private String devicePass(String did) throws JSONException {
        JSONObject device = mDevices.get(did);
        if (device == null || !device.has("p2p_id")) {
            return reply(-2, "device not found", null);
        }
        StandInCamera.setPassword(device.getString("p2p_id"), device.getString("password"));
        return reply(0, "ok", new JSONObject().put("ret", 0).put("p2p_id", device.get("p2p_id")).put("password", device.get("password")));
    }

    private JSONObject scene(String sceneId) throws JSONException {
        JSONArray scenes = mData.getJSONArray("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).getString("scene_id").equals(sceneId)) {
                return scenes.getJSONObject(i);
            }
        }
        return null;
    }

    /** A scene's actions, in the scene service's form or (byUsId) the older scene API's. */
    private String sceneInfo(String sceneId, boolean byUsId) throws JSONException {
        JSONObject scene = scene(sceneId);
        if (scene == null) {
            return reply(-6, "userScene not exists", null);
        }
        JSONArray list = new JSONArray();
        JSONArray actions = scene.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject a = actions.getJSONObject(i);
            JSONObject device = mDevices.get(a.getString("did"));
            String command = a.getInt("siid") + "." + a.getInt("piid");
            if (byUsId) {
                list.put(new JSONObject().put("id", i + 1).put("keyName", command).put("model", device.get("model"))
                        .put("name", device.get("name")).put("type", 0).put("payload", new JSONObject().put("command", command)
                                .put("delay_time", 0).put("did", a.get("did")).put("tempId", 0).put("total_length", 0)
                                .put("value", String.valueOf(a.get("value")))));
            } else {
                list.put(new JSONObject().put("group_id", 0).put("id", i + 1).put("order", i).put("type", 0).put("name", device.get("name"))
                        .put("payload_json", new JSONObject().put("command", command).put("delay_time", 0)
                                .put("device_name", device.get("name")).put("did", a.get("did")).put("model", device.get("model"))
                                .put("value", new JSONArray().put(new JSONObject().put("did", a.get("did"))
                                        .put("siid", a.getInt("siid")).put("piid", a.getInt("piid"))))));
            }
        }
        if (byUsId) {
            return reply(0, "ok", new JSONObject().put("us_id", Long.parseLong(sceneId)).put("type", scene.optInt("scene_type"))
                    .put("status", 0).put("name", scene.get("scene_name")).put("setting", new JSONObject()
                            .put("action_list", list).put("common_use", "1").put("enable", "1")));
        }
        return reply(0, "ok", new JSONObject().put("scene_id", sceneId).put("uid", mData.getJSONArray("homes").getJSONObject(0).get("uid"))
                .put("home_id", mData.getJSONArray("homes").getJSONObject(0).get("id")).put("name", scene.get("scene_name"))
                .put("template_id", scene.optString("template_id")).put("type", scene.optInt("scene_type")).put("enable", true)
                .put("common_use", true).put("scene_action", new JSONObject().put("actions", list)));
    }

    private String templateInfo(long templateId) throws JSONException {
        JSONArray list = mData.getJSONArray("recommended");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            if (t.getLong("template_id") == templateId) {
                return reply(0, "ok", new JSONObject().put("template_id", templateId).put("version", t.optInt("version"))
                        .put("short_desc", t.optString("short_desc")).put("desc", t.optString("desc")).put("name", t.get("name"))
                        .put("logo_url", t.optString("logo_url")).put("picture_url", "").put("enable", true)
                        .put("action", new JSONObject().put("group_list", new JSONArray()).put("combine_list", new JSONArray())));
            }
        }
        return reply(-1, "template not found", null);
    }

    /** result is an array: one entry for each asked model the data file describes. */
    private String products(JSONArray models) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject products = mData.getJSONObject("products");
        for (int i = 0; models != null && i < models.length(); i++) {
            JSONObject p = products.optJSONObject(models.getString(i));
            if (p != null) {
                result.put(new JSONObject(p.toString()).put("model", models.getString(i)).put("icon_real", ""));
            }
        }
        return reply(0, "ok", result);
    }

    /** Plain GET: {result:{content}} for the config named in the data parameter. */
    private String appConfig(String query) {
        try {
            String data = query == null ? "{}" : URLDecoder.decode(query.replaceFirst("^data=", ""), "UTF-8");
            JSONObject content = mData.getJSONObject("app_config").optJSONObject(new JSONObject(data).optString("name"));
            return content == null ? reply(-2, "no such config", null) : reply(0, "ok", new JSONObject().put("content", content));
        } catch (Exception e) {
            return reply(-1, "bad request", null);
        }
    }

    /** The env module from the environment data; light and curtain list those devices by room. */
    private JSONObject homeData() throws JSONException {
        JSONObject envData = homeEnv();
        JSONArray envRooms = new JSONArray();
        for (int i = 0; i < envData.getJSONArray("room_data").length(); i++) {
            JSONObject r = envData.getJSONArray("room_data").getJSONObject(i);
            envRooms.put(new JSONObject().put("room_id", r.get("room_id")).put("room_name", r.get("room_name"))
                    .put("data", new JSONObject().put("env_info", r.get("env_info")).put("env_info_dev_count", 1).put("devs", new JSONArray())));
        }
        JSONArray modules = new JSONArray().put(new JSONObject().put("name", "env").put("order", 0)
                .put("data", new JSONObject().put("home_data", envData.get("home_data")).put("room_data", envRooms)));
        String[] kinds = {"light", "curtain"};
        for (int k = 0; k < kinds.length; k++) {
            Map<String, JSONObject> rooms = new java.util.LinkedHashMap<>();
            for (JSONObject device : mDevices.values()) {
                if (device.getString("model").contains("." + kinds[k])) {
                    String roomId = roomOf(device.getString("did"));
                    if (!rooms.containsKey(roomId)) {
                        rooms.put(roomId, new JSONObject().put("room_id", roomId).put("room_name", room(roomId).optString("name"))
                                .put("data", new JSONObject().put("env_info_dev_count", 0).put("devs", new JSONArray())));
                    }
                    rooms.get(roomId).getJSONObject("data").getJSONArray("devs")
                            .put(new JSONObject().put("did", device.get("did")).put("model", device.get("model")));
                }
            }
            modules.put(new JSONObject().put("name", kinds[k]).put("order", k + 1)
                    .put("data", new JSONObject().put("room_data", new JSONArray(rooms.values()))));
        }
        return new JSONObject().put("modules", modules);
    }

    /** Devices with "env" values, by kind, for the home and for each room. */
    private JSONObject envDevices() throws JSONException {
        String[] kinds = {"pm25", "temp", "hum"};
        JSONObject home = new JSONObject();
        Map<String, JSONObject> rooms = new java.util.LinkedHashMap<>();
        for (String kind : kinds) {
            home.put(kind, new JSONArray());
        }
        for (JSONObject device : mDevices.values()) {
            JSONObject env = device.optJSONObject("env");
            if (env == null) {
                continue;
            }
            String roomId = roomOf(device.getString("did"));
            if (!rooms.containsKey(roomId)) {
                JSONObject devices = new JSONObject();
                for (String kind : kinds) {
                    devices.put(kind, new JSONArray());
                }
                rooms.put(roomId, new JSONObject().put("room_id", roomId).put("room_name", room(roomId).optString("name")).put("devices", devices));
            }
            for (String kind : kinds) {
                JSONObject d = new JSONObject().put("did", device.get("did")).put("device_name", device.get("name"))
                        .put("selected", home.getJSONArray(kind).length() == 0).put("value", env.optString(kind))
                        .put("room_id", roomId).put("room_name", room(roomId).optString("name")).put("online", device.optBoolean("isOnline"))
                        .put("model", device.get("model"));
                home.getJSONArray(kind).put(d);
                rooms.get(roomId).getJSONObject("devices").getJSONArray(kind).put(d);
            }
        }
        return new JSONObject().put("home_devices", home).put("room_devices", new JSONArray(rooms.values()));
    }

    /** working: online devices switched on (2.1); fault: offline ones; existing: none. Deleted entries stay away. */
    private JSONObject actData() throws JSONException {
        String[] names = {"existing", "fault", "working"};
        JSONArray modules = new JSONArray();
        for (int t = 0; t < names.length; t++) {
            JSONArray list = new JSONArray();
            for (JSONObject device : mDevices.values()) {
                Object on = device.getJSONObject("spec").opt("2.1");
                boolean in = "fault".equals(names[t]) ? !device.optBoolean("isOnline")
                        : "working".equals(names[t]) && device.optBoolean("isOnline") && Boolean.TRUE.equals(on);
                if (in && !mDeletedActs.contains(names[t] + "/" + device.getString("did"))) {
                    list.put(new JSONObject().put("did", device.get("did")).put("model", device.get("model")).put("target_prop", "2.1")
                            .put("exclude_values", new JSONArray()).put("target_values", new JSONArray().put(true))
                            .put("cur_value", String.valueOf(on)).put("countdown_prop", "").put("countdown_value", "")
                            .put("hidden", false).put("update_time", System.currentTimeMillis() / 1000));
                }
            }
            modules.put(new JSONObject().put("name", names[t]).put("type", t).put("count", list.length())
                    .put("data", new JSONObject().put("device_list", list)));
        }
        return new JSONObject().put("module_datas", modules);
    }

    public void stop() {
        mServer.stop(0);
        synchronized (CloudStandIn.class) {
            sInstance = null;
        }
    }
}
