/*
 * Gets the home's page modules and status modules from the loopback cloud, calling each API
 * through LoopbackCloud.answer, and checks the parsed results and the request bodies. The first
 * test checks how the env module's nested home and room data are read. The second test also
 * ignores one status entry and checks the delete request that this sends.
 */
package com.xiaomi.smarthome.screens;

import static org.junit.Assert.assertEquals;

import com.xiaomi.smarthome.auto_page.model.api.HomeAutoPageModuleApi;
import com.xiaomi.smarthome.auto_page.model.api.HomeStatusListModuleApi;
import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.mainpage.auto_page.CardModuleModelConfig;
import com.xiaomi.smarthome.mainpage.auto_page.EnvModuleConfig;
import com.xiaomi.smarthome.mainpage.auto_page.StatusItemModule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home's auto-page and status modules fetched from the cloud and parsed. */
@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

    /**
     * Before each test the rule starts the server, points cloud.url at it and signs in user 1001.
     */
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    @Test
    public void envModuleIsFetchedAndParsed() throws Exception {
        // The reply has a single module named "env". It has home-level env info, plus one room
        // with room_id "0" holding device d1 whose target_props are [{"temp":"22"}].
        cloud.ok("/smh/get_home_data", "{\"modules\":[{\"name\":\"env\",\"order\":1,\"data\":{"
                + "\"home_data\":{\"env_info\":{\"hum\":\"40\",\"pm25\":\"12\",\"temp\":\"22\"}},\"room_data\":[{\"room_id\":\"0\","
                + "\"room_name\":\"Default\",\"data\":{\"env_info\":null,\"env_info_dev_count\":1,"
                + "\"devs\":[{\"did\":\"d1\",\"model\":\"m1\",\"target_props\":[{\"temp\":\"22\"}]}]}}]}}]}");
        Home home = Home.parse(new JSONObject("{\"id\":\"1001\",\"uid\":55}"));
        List<?> modules = (List<?>) LoopbackCloud.<List<CardModuleModelConfig>>answer(cb -> HomeAutoPageModuleApi.INSTANCE.getPageModules(home, cb));
        EnvModuleConfig env = (EnvModuleConfig) modules.get(0);
        assertEquals("22", env.getHomeData().getEnvInfo().getTemp());
        // Room id "0" in the reply comes back as "mijia.roomid.default".
        assertEquals("mijia.roomid.default", env.getRoomData().get(0).getRoomId());
        // Each object in target_props is read as a prop holding key-value pairs, so the value of
        // "temp" is found at props[0].kv[0].
        assertEquals("22", env.getRoomData().get(0).getDetail().getDevs().get(0).getProps().get(0).getKv().get(0).getValue());
        // The home's id is the string "1001" but is sent in the request as the number 1001.
        assertEquals(1001, new JSONObject(cloud.sent("/smh/get_home_data")).getLong("home_id"));
    }

    @Test
    public void statusModulesAreFetchedAndAnIgnoreSendsAnArray() throws Exception {
        // Two modules are served. "fault" has count 1 and one device. "working" has count 0, no
        // "type" and an empty device list.
        cloud.ok("/smh/get_act_data", "{\"module_datas\":[{\"name\":\"fault\",\"type\":\"fault\",\"count\":1,"
                + "\"data\":{\"device_list\":[{\"did\":\"d1\",\"model\":\"m1\",\"target_prop\":\"p1\",\"cur_value\":\"2\"}]}},"
                + "{\"name\":\"working\",\"count\":0,\"data\":{\"device_list\":[]}}]}");
        cloud.ok("/smh/batch_del_act_data", "{}");
        List<?> modules = (List<?>) LoopbackCloud.<List<StatusItemModule>>answer(cb -> HomeStatusListModuleApi.INSTANCE.getPageModules("1001", cb));
        // Only the "fault" module is in the parsed list.
        assertEquals(1, modules.size());
        StatusItemModule fault = (StatusItemModule) modules.get(0);
        assertEquals("p1", fault.getDeviceList().get(0).getTarget_prop());

        // Ignoring the fault entry posts to batch_del_act_data. The request carries the entry
        // inside an array named del_datas, with the module name and the device's cur_value.
        LoopbackCloud.<JSONObject>answer(cb -> HomeStatusListModuleApi.INSTANCE.ignoreStatus(
                Home.parse(new JSONObject("{\"id\":\"1001\",\"uid\":55}")), fault.getDeviceList().get(0), fault, cb));
        JSONObject del = new JSONObject(cloud.sent("/smh/batch_del_act_data")).getJSONArray("del_datas").getJSONObject(0);
        assertEquals("fault", del.getString("module_name"));
        assertEquals("2", del.getString("cur_value"));
    }
}
