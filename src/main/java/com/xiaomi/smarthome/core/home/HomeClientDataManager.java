/*
 * Keeps the in-memory list of homes and their server-side ordering, refreshes both from the
 * server, and saves the home list to shared preferences. startSyncFromServer fetches homes,
 * falling back to the saved copy if the request fails. It then gets the orders from OrderCompat,
 * sorts rooms and device ids to match, swaps the results into the fields and writes the list back
 * to disk. The getters return whatever lists the last sync stored.
 */
package com.xiaomi.smarthome.core.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.home.device_order.HomeOrder;
import com.xiaomi.smarthome.core.home.device_order.OrderCompat;
import com.xiaomi.smarthome.core.home.device_order.RoomOrder;
import com.xiaomi.smarthome.core.home.device_order.SortUtils;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.homeroom.model.Home;
import com.xiaomi.smarthome.homeroom.model.Room;
import com.xiaomi.smarthome.library.common.util.SharePrefsManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Triple;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeClientDataManager {

    private static final String TAG = "HomeDataManager";

    /**
     * This file name and the key below locate the JSON saved by dumpHomeRoomToLocal and read back
     * by the fallback path.
     */
    public static final String SP_FILE_NAME_HOME_ROOM_MANAGER = "home_room_manager_sp_";

    private static final String SP_KEY_HOME_ROOM_CONTENT = "home_room_content";

    /**
     * The room-order entry with this id holds the order for devices listed directly on the home,
     * and reorder uses it to sort home.getDids().
     */
    public static final String ROOMID_DEFAULT = "mijia.roomid.default";

    /**
     * 服务端拉取的HOME数据列表
     */
    private List<Home> mHomeList;

    /**
     * 服务端的HOME数据顺序列表
     */
    private List<HomeOrder> mHomeOrderList;

    private HomeListApi mListApi;

    /**
     * 首次拉取云端同步order
     */
    private boolean needCachedOrder = true;

    /**
     * Both lists start empty, so the getters return a non-null list even before the first sync.
     */
    public HomeClientDataManager() {
        mListApi = new HomeListApi();
        mHomeList = new ArrayList<>();
        mHomeOrderList = new ArrayList<>();
    }

    /**
     * 每次数据变更更新内存顺便更新磁盘缓存
     */
    private final Consumer<Triple<List<Home>, List<HomeOrder>, Boolean>> mDeviceConsumer = new Consumer<Triple<List<Home>, List<HomeOrder>, Boolean>>() {
        @Override
        @SuppressLint("CheckResult")
        public void accept(Triple<List<Home>, List<HomeOrder>, Boolean> tripUnit) throws Exception {
            // The triple is ignored; this works because doOnNext has already swapped the new lists
            // into the fields before this runs.
            dumpHomeRoomToLocal();
        }
    };

    /**
     * 持久化一份到本地
     */
    private void dumpHomeRoomToLocal() {
        // When logged out nothing is written, and any earlier saved copy stays as it was.
        if (SmartHomeClient.getAccountClient().isLoggedIn()) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Home home : mHomeList) {
                // Homes with a null or empty id are left out of the saved copy.
                if (home != null && !TextUtils.isEmpty(home.getId())) {
                    jsonArray.put(home.toJSON());
                }
            }
            try {
                jsonObject.put("homelist", jsonArray);
                // The saved shape {"homelist":[...]} is what parseHomeList reads, so shared homes
                // reload from the cache as part of "homelist".
                SharePrefsManager.setSettingStringAsync(SmartHomeClient.getAppContext(), SP_FILE_NAME_HOME_ROOM_MANAGER, SP_KEY_HOME_ROOM_CONTENT, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 从网络获取，失败时读取本地缓存
     */
    private Observable<List<Home>> getHomeFromServerObservable() {
        Log.d(TAG, "getHomeFromServer");
        // Emits exactly once from the API callback: either one list followed by completion, or an
        // error.
        return Observable.create(new ObservableOnSubscribe<List<Home>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Home>> emitter) throws Exception {
                mListApi.getHomeFromServer(new AsyncCallback<JSONObject, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Log.d(TAG, "getHomeFromServer onFailure");
                        // The disposed check drops a result that arrives after the subscriber has
                        // gone away.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            // The error is wrapped so that onErrorResumeNext below switches to the
                            // saved copy.
                            emitter.onError(new Exception(error.getDetail()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.d(TAG, "getHomeFromServer onSuccess result=" + (jsonObject != null ? jsonObject.length() : null));
                        if (emitter.isDisposed()) {
                            return;
                        }
                        ArrayList<Home> arrayList = parseHomeList(jsonObject);
                        emitter.onNext(arrayList);
                        emitter.onComplete();
                    }
                });
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<Home>>>() {
            @Override
            public ObservableSource<? extends List<Home>> apply(final Throwable throwable) throws Exception {
                // The fallback emits the cached home list in place of the network error.
                return new Observable<List<Home>>() {
                    @Override
                    protected void subscribeActual(Observer<? super List<Home>> observer) {
                        try {
                            ArrayList<Home> arrayList = new ArrayList<>();
                            // With nothing saved, the default "{}" parses to an empty home list.
                            String homeListJsonStr = SharePrefsManager.getSettingString(SmartHomeClient.getAppContext(), SP_FILE_NAME_HOME_ROOM_MANAGER, SP_KEY_HOME_ROOM_CONTENT, "{}");
                            JSONObject jsonObject = null;
                            try {
                                // A corrupt cache also leaves arrayList empty, so the fallback
                                // emits an empty list rather than an error.
                                jsonObject = new JSONObject(homeListJsonStr);
                                arrayList = parseHomeList(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            observer.onNext(arrayList);
                            observer.onComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Only a failure while reading preferences or emitting gets here, and
                            // the original network error is passed on.
                            observer.onError(throwable);
                        }
                    }
                };
            }
        });
    }


    /**
     * Owned homes come first, then shared homes, with duplicates dropped by Home.equals so the
     * first copy wins. For example, homelist [A,B] and share_home_list [B,C] give [A,B,C].
     */
    private ArrayList<Home> parseHomeList(JSONObject jsonResult) {
        ArrayList<Home> arrayList = new ArrayList<>();
        // isNull is true both for a missing key and for a JSON null, so either one skips the
        // section.
        if (jsonResult != null && !jsonResult.isNull("homelist")) {
            JSONArray jsonArray = jsonResult.optJSONArray("homelist");
            for (int i = 0; i < jsonArray.length(); i++) {
                Home home = Home.parse(jsonArray.optJSONObject(i));
                if (!arrayList.contains(home)) {
                    arrayList.add(home);
                }
            }
        }
        if (jsonResult != null && !jsonResult.isNull("share_home_list")) {
            JSONArray jsonArray = jsonResult.optJSONArray("share_home_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                Home home = Home.parse(jsonArray.optJSONObject(i));
                if (!arrayList.contains(home)) {
                    arrayList.add(home);
                }
            }
        }
        return arrayList;
    }


    /**
     * 按服务端顺序排列家庭下的房间和设备
     */
    private List<Home> reorder(List<Home> homeList, List<HomeOrder> homeOrderList) {
        // 遍历所有的家庭
        for (final Home home : homeList) {
            // 同步该家庭下的房间和家顺序
            for (final HomeOrder homeOrder : homeOrderList) {
                // Homes with no matching order entry keep the order the server sent.
                if (homeOrder.getHomeId().equals(home.getId())) {
                    // 同步该家庭下所有房间的设备顺序
                    for (final Room room : home.getRoomList()) {
                        RoomOrder matchedOrder = null;
                        for (final RoomOrder order : homeOrder.getRoomOrders()) {
                            if (room.getId().equals(order.getRoomId())) {
                                matchedOrder = order;
                                break;
                            }
                        }
                        // A room with no order entry keeps its device order.
                        if (matchedOrder == null) continue;
                        //build string comparator
                        final Comparator<String> deviceOrderComparator = SortUtils.stringComparator(matchedOrder.getOrders());
                        // safe sort
                        SortUtils.safeSort(room.getDids(), deviceOrderComparator);
                    }
                    // 同步家庭下所有房间的房间顺序
                    final Comparator<Room> roomOrderComparator = SortUtils.typeTypeComparator(
                            Room::getId, homeOrder.getRoomOrders(), RoomOrder::getRoomId, Room::getCreateTime);
                    // The room comparator is built from each room's id, the order list's room ids
                    // and the room's create time.
                    SortUtils.safeSort(home.getRoomList(), roomOrderComparator);
                    // Device ids that sit directly on the home are sorted by the orders under
                    // ROOMID_DEFAULT.
                    List<String> dids = home.getDids();
                    if (dids != null && dids.size() > 0) {
                        for (final RoomOrder order : homeOrder.getRoomOrders()) {
                            if (TextUtils.equals(ROOMID_DEFAULT, order.getRoomId())) {
                                SortUtils.safeSort(dids, SortUtils.stringComparator(order.getOrders()));
                                home.setDids(dids);
                                break;
                            }
                        }
                    }
                    // Only the first order entry for a home is applied, and any later entry with
                    // the same id is ignored.
                    break;
                }
            }
        }
        // The homes are sorted in place, so the returned list is the same object that was passed
        // in.
        return homeList;
    }

    // ############ Public Interfaces ############

    /**
     * 获取Home列表
     */
    public List<Home> getHomeList() {
        // This is the live field, not a copy; a sync replaces the field, so a reference held from
        // before still points to the older list.
        return mHomeList;
    }

    /**
     * 获取本地保存最新的HOME排序信息
     */
    public List<HomeOrder> getHomeOrderList() {
        return mHomeOrderList;
    }


    public void startSyncFromServer(final AsyncCallback<Void, Error> callback) {
        // Only the first sync on this instance passes true. The value is captured in a final local
        // because the flag is cleared before the async chain reads it.
        final boolean needCache = needCachedOrder;
        if (needCache) {
            needCachedOrder = false;
        }
        getHomeFromServerObservable().flatMap(new Function<List<Home>, ObservableSource<? extends Triple<List<Home>, List<HomeOrder>, Boolean>>>() {
            @Override
            public ObservableSource<? extends Triple<List<Home>, List<HomeOrder>, Boolean>> apply(List<Home> remoteData) throws Exception {
                // combineLatest pairs the single remote list with each emission of the order
                // stream. If that stream emits more than once, the same list is reordered, stored
                // and saved again each time.
                return Observable.combineLatest(
                        Observable.just(remoteData),
                        OrderCompat.INSTANCE.getHomeOrders(remoteData, needCache), new BiFunction<List<Home>, List<HomeOrder>, Triple<List<Home>, List<HomeOrder>, Boolean>>() {
                            @Override
                            public Triple<List<Home>, List<HomeOrder>, Boolean> apply(List<Home> homeList, List<HomeOrder> homeOrders) throws Exception {
                                reorder(homeList, homeOrders);
                                // The Boolean in the triple is always false here.
                                return new Triple<>(homeList, homeOrders, false);
                            }
                        });
            }
        }).doOnNext(new Consumer<Triple<List<Home>, List<HomeOrder>, Boolean>>() {
            @Override
            public void accept(Triple<List<Home>, List<HomeOrder>, Boolean> memoryData) throws Exception {
                // 最终更新内存数据
                mHomeList = memoryData.getFirst();
                // This runs upstream of observeOn, so the fields are already set when the
                // main-thread consumer saves them.
                mHomeOrderList = memoryData.getSecond();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mDeviceConsumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (callback != null) {
                    // A failed sync is also reported through onSuccess(null), and the error itself
                    // is not passed on.
                    callback.onSuccess(null);
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Normal completion also reports onSuccess(null), after every emission has been
                // stored and saved.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }
}
