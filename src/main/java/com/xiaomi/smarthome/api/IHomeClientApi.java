/*
 * Gives the current home's id and name, a home by its id, and the home, room or room name holding
 * a device.
 */
package com.xiaomi.smarthome.api;

import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.homeroom.model.Room;

public interface IHomeClientApi {
    String getCurrentHomeId();

    String getCurrentHomeName();

    Home getHomeByHomeId(String homeId);

    Home getHomeByDid(String did);

    Room getRoomByDid(String did);

    String getRoomNameByDid(String did);
}
