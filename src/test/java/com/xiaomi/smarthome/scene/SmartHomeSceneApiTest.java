/*
 * Loads replies for three scene paths into the loopback cloud, then calls the three getters of
 * SmartHomeSceneApi through LoopbackCloud.answer. It checks the beans parsed from each reply and
 * checks one request body. Each call goes out as a signed, encrypted POST to the rule's server.
 * The server decrypts the request, records it and returns the reply set by ok().
 */
package com.xiaomi.smarthome.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.scene.api.SmartHomeSceneApi;
import com.xiaomi.smarthome.scene.bean.template.TemplateInfo;
import com.xiaomi.smarthome.scene.bean.v1.SceneInfoV1;
import com.xiaomi.smarthome.scene.bean.v2.SceneInfoV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scene info (v1, v2) and template info from the cloud's replies into the scene beans. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeSceneApiTest {
    /**
     * As a rule, the cloud starts a new server before each test, points cloud.url at it and signs
     * in user 1001. After the test it stops the server and puts back the old cloud.url.
     */
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    @Test
    public void sceneAndTemplateInfoAreParsedIntoTheBeans() throws Exception {
        // The v1 scene info is served under a /v2 path. Its setting flags are strings ("1"), while
        // the action fields are numbers.
        cloud.ok("/v2/scene/get_sceneinfo_by_usid", "{\"us_id\":7,\"type\":2,\"status\":1,\"name\":\"Movie\","
                + "\"setting\":{\"common_use\":\"1\",\"enable\":\"1\",\"action_list\":[{\"id\":3,\"keyName\":\"on\",\"model\":\"m\","
                + "\"name\":\"Lamp\",\"type\":1,\"payload\":{\"command\":\"set\",\"did\":\"d1\",\"tempId\":9,\"value\":\"1\"}}]}}");
        cloud.ok("/appgateway/miot/appsceneservice/AppSceneService/GetSceneInfo", "{\"scene_id\":\"s8\",\"uid\":\"u\","
                + "\"home_id\":\"h1\",\"name\":\"Night\",\"template_id\":\"t1\",\"type\":3,\"enable\":true,\"common_use\":false,"
                + "\"scene_action\":{\"actions\":[{\"group_id\":4,\"id\":5,\"order\":1,\"type\":2,\"name\":\"Off\","
                + "\"payload_json\":{\"did\":\"d2\",\"model\":\"m2\",\"value\":[{\"did\":\"d2\",\"siid\":2,\"piid\":1}]}}]}}");
        cloud.ok("/appgateway/miot/appsceneservice/AppSceneService/GetTemplateInfo", "{\"template_id\":\"t1\","
                + "\"name\":\"Good night\",\"picture_url\":\"p\",\"enable\":true,\"action\":{\"group_list\":[{\"id\":1,"
                + "\"style_id\":2,\"desc\":\"lights\",\"combine_id\":6}],\"combine_list\":[{\"combine_id\":6,\"combine_name\":\"All off\"}]}}");
        // answer returns either the result or the Error as an Object. The cast therefore throws a
        // ClassCastException if the call failed, which makes a failure visible here.
        SceneInfoV1 one = (SceneInfoV1) LoopbackCloud.<SceneInfoV1>answer(cb -> SmartHomeSceneApi.INSTANCE.getSceneInfoV1("7", cb));
        SceneInfoV2 two = (SceneInfoV2) LoopbackCloud.<SceneInfoV2>answer(cb -> SmartHomeSceneApi.INSTANCE.getSceneInfoV2("s8", cb));
        TemplateInfo template = (TemplateInfo) LoopbackCloud.<TemplateInfo>answer(cb -> SmartHomeSceneApi.INSTANCE.getTemplateInfo("t1", cb));

        // The usid is passed in as the string "7" but is sent in the request JSON as the number 7.
        assertTrue(cloud.sent("/v2/scene/get_sceneinfo_by_usid").contains("\"us_id\":7"));
        assertEquals("Movie", one.getName());
        assertEquals(2, one.getType());
        assertEquals("Lamp", one.getSetting().getActionList().get(0).getName());
        // The JSON integers tempId 9, group_id 4 and combine_id 6 are read as longs, which is why
        // the expected values carry an L suffix.
        assertEquals(9L, one.getSetting().getActionList().get(0).getPayload().getTempId());
        assertEquals("h1", two.getHomeId());
        assertTrue(two.getEnable());
        assertEquals(4L, two.getActionList().get(0).getGroupId());
        // The "value" array inside "payload_json" is what comes back from getValueList. Its first
        // entry has siid 2.
        assertEquals(2, two.getActionList().get(0).getPayload().getValueList().get(0).getSiid());
        assertEquals("Good night", template.getName());
        assertEquals("p", template.getPictureUrl());
        assertEquals(6L, template.getAction().getGroupList().get(0).getCombineId());
        assertEquals("All off", template.getAction().getCombineList().get(0).getCombineName());
    }
}
