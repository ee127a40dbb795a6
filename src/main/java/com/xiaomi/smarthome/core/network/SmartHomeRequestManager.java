/*
 * Sends router and smart-home network requests in the background and keeps a record of each
 * asynchronous one, so that it can be cancelled through the Context that started it. Each public
 * send method wraps the caller's parser and callback in a NetCallback and starts a
 * NetworkAsyncTask through the matching internal sender. For asynchronous callbacks only, it then
 * posts the add of a record that holds a weak AsyncHandle, and when the request ends the
 * NetCallback posts the removal of that record. All record lists and finished-id sets are changed
 * only by runnables on one worker thread, so adds, removes and cancels run in the order they were
 * posted. A SyncCallback instead blocks the caller on its lock until the result arrives, and it is
 * never recorded.
 */
package com.xiaomi.smarthome.core.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.network.api.RouterApi;
import com.xiaomi.smarthome.core.network.api.RouterApiParser;
import com.xiaomi.smarthome.core.network.api.SmartHomeAesApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeApiParser;
import com.xiaomi.smarthome.core.network.api.SmartHomeHttpsApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeOpenApi;
import com.xiaomi.smarthome.core.network.api.SmartHomeRc4Api;
import com.xiaomi.smarthome.core.server.IServerHandle;
import com.xiaomi.smarthome.core.server.ServerBeanUtil;
import com.xiaomi.smarthome.core.server.internal.NetCallback;
import com.xiaomi.smarthome.core.server.internal.NetHandle;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.AsyncHandle;
import com.xiaomi.smarthome.frame.Error;
import com.xiaomi.smarthome.frame.JsonParser;
import com.xiaomi.smarthome.frame.SyncCallback;
import com.xiaomi.smarthome.library.common.util.MessageHandlerThread;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 这个类负责管理网络请求。
 */
public class SmartHomeRequestManager {

  /**
   * Created lazily by getInstance; volatile, so the double-checked read sees a fully built
   * instance.
   */
  private static volatile SmartHomeRequestManager sInstance;
  /**
   * Records of pending asynchronous smart-home requests, added and removed only on the worker
   * thread.
   */
  private List<SmartHomeRequestRecord> mSmartHomeRequestRecordList =
      new CopyOnWriteArrayList<SmartHomeRequestRecord>();
  private List<RouterRequestRecord> mRouterRequestRecordList =
      new CopyOnWriteArrayList<RouterRequestRecord>();
  /**
   * Ids of requests that finished before their record was added. Used only on the worker thread.
   */
  private Set<Long> mFinishedRouterRequestIds = new HashSet<Long>();
  /**
   * Same role as the router set, for smart-home request ids.
   */
  private Set<Long> mFinishedSmartHomeRequestIds = new HashSet<Long>();
  /**
   * Source of request ids, which are random 64-bit values and not sequential.
   */
  private Random mRandom = new Random();
  /**
   * Single thread whose looper runs every record add, remove and cancel, which keeps access to the
   * lists and sets above in one place.
   */
  private MessageHandlerThread mWorkerThread = new MessageHandlerThread("SmartHomeRequestWorker");
  private Handler mWorkerHandler;
  /**
   * Links a router request id to the Context tag that cancelRequest matches and to a weak handle,
   * so the record never keeps the handle alive.
   */
  private class RouterRequestRecord {
    long requestId;
    int requestTag;
    WeakReference<AsyncHandle> handle;
  }

  /**
   * Same shape as RouterRequestRecord, kept in a separate list for smart-home requests.
   */
  private class SmartHomeRequestRecord {
    long requestId;
    int requestTag;
    WeakReference<AsyncHandle> handle;
  }

  /**
   * Starts the worker thread before the Handler is bound to its looper.
   */
  private SmartHomeRequestManager() {
    mWorkerThread.start();
    mWorkerHandler = new Handler(mWorkerThread.getLooper());
  }

  /**
   * Double-checked locking: the unlocked check avoids the lock once the instance exists, and the
   * check under the lock stops two threads that both saw null from each building one.
   */
  public static SmartHomeRequestManager getInstance() {
    if (sInstance == null) {
      synchronized (SmartHomeRequestManager.class) {
        if (sInstance == null
            ) {
          sInstance = new SmartHomeRequestManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Runs on the worker thread after the send has already started, so the request may be finished
   * by then.
   */
  private void addRouterRequestRecord(final long requestId, final int requestTag,
      final AsyncHandle handle) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        // A removal that ran first left the id here, and consuming it while skipping the add keeps
        // a completed request out of the list. Example: the response arrives, the remove finds no
        // record and stores the id; this add then removes the id and returns.
        if (mFinishedRouterRequestIds.remove(requestId)) {
          return;
        }
        RouterRequestRecord record = new RouterRequestRecord();
        record.requestId = requestId;
        record.handle = new WeakReference<AsyncHandle>(handle);
        record.requestTag = requestTag;
        mRouterRequestRecordList.add(record);
      }
    });
  }

  private void addSmartHomeRequestRecord(final long requestId, final int requestTag,
      final AsyncHandle handle) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        // Same ordering check as for router records.
        if (mFinishedSmartHomeRequestIds.remove(requestId)) {
          return;
        }
        SmartHomeRequestRecord record = new SmartHomeRequestRecord();
        record.requestId = requestId;
        record.handle = new WeakReference<AsyncHandle>(handle);
        record.requestTag = requestTag;
        mSmartHomeRequestRecordList.add(record);
      }
    });
  }

  /**
   * Cancels every router record whose tag matches and skips records whose handle was already
   * collected. This loop does not remove records itself.
   */
  private void cancelRouterRequest(final int requestTag) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < mRouterRequestRecordList.size(); i++) {
          RouterRequestRecord pRouterRequestRecord = mRouterRequestRecordList.get(i);
          if (pRouterRequestRecord.requestTag == requestTag) {
            if (pRouterRequestRecord.handle != null && pRouterRequestRecord.handle.get() != null) {
              pRouterRequestRecord.handle.get().cancel();
            }
          }
        }
      }
    });
  }

  /**
   * Smart-home counterpart of cancelRouterRequest, with the same matching and skipping.
   */
  private void cancelSmartHomeRequest(final int requestTag) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < mSmartHomeRequestRecordList.size(); i++) {
          SmartHomeRequestRecord pSmartHomeRequestRecord = mSmartHomeRequestRecordList.get(i);
          if (pSmartHomeRequestRecord.requestTag == requestTag) {
            if (pSmartHomeRequestRecord.handle != null && pSmartHomeRequestRecord.handle.get() != null) {
              pSmartHomeRequestRecord.handle.get().cancel();
            }
          }
        }
      }
    });
  }

  private long generateRequestId() {
    return mRandom.nextLong();
  }

  /**
   * Removes every record with this id and steps i back after each remove, so the element that
   * shifted into slot i is checked too. If none was found, the add has not run yet, so the id is
   * parked in mFinishedRouterRequestIds for it.
   */
  private void removeRouterRequestRecord(final long requestId) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        boolean removed = false;
        for (int i = 0; i < mRouterRequestRecordList.size(); i++) {
          RouterRequestRecord pRouterRequestRecord = mRouterRequestRecordList.get(i);
          if (pRouterRequestRecord.requestId == requestId) {
            mRouterRequestRecordList.remove(i);
            i--;
            removed = true;
          }
        }
        if (!removed) {
          mFinishedRouterRequestIds.add(requestId);
        }
      }
    });
  }

  /**
   * Same logic as removeRouterRequestRecord, for smart-home records.
   */
  private void removeSmartHomeRequestRecord(final long requestId) {
    mWorkerHandler.post(new Runnable() {
      @Override
      public void run() {
        boolean removed = false;
        for (int i = 0; i < mSmartHomeRequestRecordList.size(); i++) {
          SmartHomeRequestRecord pSmartHomeRequestRecord = mSmartHomeRequestRecordList.get(i);
          if (pSmartHomeRequestRecord.requestId == requestId) {
            mSmartHomeRequestRecordList.remove(i);
            i--;
            removed = true;
          }
        }
        if (!removed) {
          mFinishedSmartHomeRequestIds.add(requestId);
        }
      }
    });
  }

  /**
   * In Europe the failure is reported through netCallback on the calling thread and null is
   * returned, which the sync path relies on to skip waiting. Otherwise the request is sent from a
   * NetworkAsyncTask, and that task is itself returned as the cancel handle.
   */
  private IServerHandle sendRouterRequestInternal(final NetRequest request, final String routerId,
      final boolean fullPath, final NetCallback<NetResult, NetError> netCallback) {
    if (ServerBeanUtil.isEurope(SmartHomeClient.getCurrentServer())) {
      netCallback.onFailure(new NetError(-9999, "not support router request in Europe"));
      return null;
    }
    NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask() {
      // Set only once run has sent the request, so a cancel before that finds it null and cancels
      // nothing at the network layer.
      NetHandle mNetHandle;
      @Override
      public void onCancel() {
        if (mNetHandle != null) {
          mNetHandle.cancel();
        }
      }

      @Override
      public void run() {
        mNetHandle = RouterApi.getInstance().sendRequest(request, routerId, fullPath, netCallback);
      }
    };
    networkAsyncTask.execute();
    return networkAsyncTask;
  }

  /**
   * Unlike the router sender, this returns null on no path, so the sync smart-home path can always
   * wait.
   */
  private IServerHandle sendSmartHomeRequestInternal(final NetRequest request,
      final Crypto crypto, final NetCallback<NetResult, NetError> netCallback) {
    NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask() {
      NetHandle mNetHandle;
      @Override
      public void onCancel() {
        if (mNetHandle != null) {
          mNetHandle.cancel();
        }
      }

      @Override
      public void run() {
        // Picks the API by crypto mode; any other value, including null, fails through netCallback
        // and leaves mNetHandle null.
        if (crypto == Crypto.RC4) {
          mNetHandle = SmartHomeRc4Api.getInstance().sendRequest(request, netCallback);
        } else if (crypto == Crypto.NONE) {
          mNetHandle = SmartHomeOpenApi.getInstance().sendRequest(request, netCallback);
        } else if (crypto == Crypto.AES) {
          mNetHandle = SmartHomeAesApi.getInstance().sendRequest(request, netCallback);
        } else if (crypto == Crypto.HTTPS) {
          mNetHandle = SmartHomeHttpsApi.getInstance().sendRequest(request, netCallback);
        } else {
          netCallback.onFailure(new NetError(-9999, "crypto not support"));
        }
      }
    };
    networkAsyncTask.execute();
    return networkAsyncTask;

  }

  /**
   * Uses the Context's hashCode as the tag, the same value the send methods store, and cancels
   * both kinds of request. A null context does nothing.
   */
  public void cancelRequest(Context context) {
    if (context != null) {
      int tag = context.hashCode();
      cancelSmartHomeRequest(tag);
      cancelRouterRequest(tag);
    }
  }

  public <R> AsyncHandle sendRouterRequest(final Context context, final NetRequest request,
      final String routerId, final boolean fullPath, final JsonParser<R> jsonParser,
      final AsyncCallback<R, Error> callback) {
    // A null context gives tag 0.
    int tag = context == null ? 0 : context.hashCode();
    final long requestId = generateRequestId();
    // Bridges network results to the caller. A success is parsed with RouterApiParser and a
    // failure is wrapped as a frame Error. The record is removed only for asynchronous callbacks,
    // since sync ones are never recorded.
    NetCallback<NetResult, NetError> netCallback = new NetCallback<NetResult, NetError>() {
      @Override
      public void onCache(NetResult netResult) {

      }
      @Override
      public void onSuccess(NetResult netResult) {
        RouterApiParser.getInstance().parse(netResult, jsonParser, callback);
        if (!(callback instanceof SyncCallback)) {
          removeRouterRequestRecord(requestId);
        }
      }
      @Override
      public void onFailure(NetError error) {
        Error pError = new Error(error.getCode(), error.getDetail());
        if (callback != null) {
          callback.sendFailureMessage(pError);
        }
        if (!(callback instanceof SyncCallback)) {
          removeRouterRequestRecord(requestId);
        }
      }
    };
    IServerHandle serverHandle;
    // In sync mode, the request is sent while holding the callback's lock, and wait() then
    // releases it. A notify from another thread therefore cannot arrive before the wait has
    // started. A refused request returns null after its failure was delivered and is not waited on.
    boolean isSync = callback instanceof SyncCallback;
    if (isSync) {
      try {
        ((SyncCallback) callback).setUseSyncLockMode();
        Object lock = ((SyncCallback) callback).getSyncLock();
        synchronized (lock) {
          serverHandle = sendRouterRequestInternal(request, routerId, fullPath, netCallback);
          if (serverHandle != null) {
            lock.wait();
          }
        }
      } catch (Throwable e) {
        if (callback != null) {
          callback.sendFailureMessage(new Error(-9999, e.getMessage()));
        }
        // Any throwable, including an interrupted wait, is reported as error -9999 and yields a
        // handle with nothing to cancel.
        return new AsyncHandle(null);
      }
      // After the wait, the outcome stored in the SyncCallback is delivered on the calling thread.
      SyncCallback<R, Error> syncCallback = (SyncCallback) callback;
      if (syncCallback.isSuccess()) {
        callback.onSuccess(syncCallback.getResult());
      } else {
        callback.onFailure(syncCallback.getError());
      }
    } else {
      try {
        serverHandle = sendRouterRequestInternal(request, routerId, fullPath, netCallback);
      } catch (Throwable e) {
        if (callback != null) {
          callback.sendFailureMessage(new Error(-9999, e.getMessage()));
        }
        return new AsyncHandle(null);
      }
    }
    // The record is added only after the send has returned, which is why completion can beat it;
    // the finished-id sets cover that case.
    AsyncHandle pAsyncHandle = new AsyncHandle(serverHandle);
    if (!isSync) {
      addRouterRequestRecord(requestId, tag, pAsyncHandle);
    }
    return pAsyncHandle;
  }

  /**
   * Same flow as sendRouterRequest, except that the API is chosen by crypto and returnRawResult is
   * passed to the parser.
   */
  public <R> AsyncHandle sendSmartHomeRequestEx(Context context, final NetRequest request,
      final JsonParser<R> jsonParser, final Crypto crypto, final AsyncCallback<R, Error> callback,
      final boolean returnRawResult) {
    int tag = context == null ? 0 : context.hashCode();
    final long requestId = generateRequestId();
    NetCallback<NetResult, NetError> netCallback = new NetCallback<NetResult, NetError>() {
      @Override
      public void onCache(NetResult netResult) {
      }

      @Override
      public void onSuccess(NetResult netResult) {
        SmartHomeApiParser.getInstance().parse(netResult, jsonParser, callback, returnRawResult);
        // Results marked as cache leave the record in place; only a non-cache success or a failure
        // removes it.
        if (netResult.mIsCache) {
          // 不用管
        } else {
          if (!(callback instanceof SyncCallback)) {
            removeSmartHomeRequestRecord(requestId);
          }
        }
      }

      @Override
      public void onFailure(NetError error) {
        // Carries the extra message into the Error only when it is non-empty.
        Error pError = !TextUtils.isEmpty(error.getmExtraMsg()) ? new Error(error.getCode(), error.getDetail(), error.getmExtraMsg()) : new Error(error.getCode(), error.getDetail());
        if (callback != null) {
          callback.sendFailureMessage(pError);
        }
        if (!(callback instanceof SyncCallback)) {
          removeSmartHomeRequestRecord(requestId);
        }
      }
    };
    IServerHandle serverHandle;
    boolean isSync = callback instanceof SyncCallback;
    if (isSync) {
      try {
        ((SyncCallback) callback).setUseSyncLockMode();
        Object lock = ((SyncCallback) callback).getSyncLock();
        synchronized (lock) {
          serverHandle = sendSmartHomeRequestInternal(request, crypto, netCallback);
          // No null check is made here because sendSmartHomeRequestInternal always returns a task
          // when it does not throw.
          lock.wait();
        }
      } catch (Throwable e) {
        if (callback != null) {
          callback.sendFailureMessage(new Error(-9999, e.getMessage()));
        }
        return new AsyncHandle(null);
      }
      SyncCallback<R, Error> syncCallback = (SyncCallback) callback;
      if (syncCallback.isSuccess()) {
        callback.onSuccess(syncCallback.getResult());
      } else {
        callback.onFailure(syncCallback.getError());
      }
    } else {
      try {
        serverHandle = sendSmartHomeRequestInternal(request, crypto, netCallback);
      } catch (Throwable e) {
        if (callback != null) {
          callback.sendFailureMessage(new Error(-9999, e.getMessage()));
        }
        return new AsyncHandle(null);
      }
    }
    AsyncHandle pAsyncHandle = new AsyncHandle(serverHandle);
    if (!isSync) {
      addSmartHomeRequestRecord(requestId, tag, pAsyncHandle);
    }
    return pAsyncHandle;
  }
}
