package com.xiaomi.smarthome.core.home.device_order

import com.xiaomi.smarthome.homeroom.model.Home
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * The display order of each home's rooms and devices. The homes as the cloud lists them carry
 * their rooms and dids in order, so the order is read from them.
 */
object OrderCompat {
    fun getHomeOrders(homes: List<Home>, needCache: Boolean): ObservableSource<List<HomeOrder>> {
        return Observable.just(homes.map { home ->
            HomeOrder(home.id, home.roomList.map { RoomOrder(it.id, ArrayList(it.dids)) })
        })
    }
}
