/*
 * Keeps a retry count and a last-attempt timestamp for each device in one private preferences
 * file, which is opened on first use by the single shared instance. decrementRetryTimes stores one
 * less than the current count together with the current time, using a pool thread.
 * getLeftRetryTimes first refills the count to the maximum once the ban period has passed since
 * that timestamp, then reads it. getTimeLeftToRefreshRetryTimes reports how much of that period
 * remains.
 */
package com.xiaomi.cameragroup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.cameragroup.player.TVCameraDevice;
import com.xiaomi.smarthome.tv.core.CoreApi;

public class CameraPinCodeHelper {

	private static final String FILE_PIN_CODE = "sp_pin_code";
	private static final String RETRY_TIMES = "retry_times";
	private static final String LAST_RETRY_TIME = "time_stamp";
	public static final int DEFAULT_MAX_RETRY_TIMES = 5;

	public static int BANED_TIME_MIN = 10;
	/**
	 * This is computed once when the class loads, as 10 * 60 * 1000 = 600000 ms, so a later change
	 * to BANED_TIME_MIN does not update it.
	 */
	public static long BANED_TIME = BANED_TIME_MIN * 60 * 1000;
	public static CameraPinCodeHelper INSTANCE = new CameraPinCodeHelper();
	private SharedPreferences mPrefs;

	private CameraPinCodeHelper() {
	}

	private SharedPreferences getPrefs() {
		if (null == mPrefs) {
			mPrefs = CoreApi.getAppContext().getSharedPreferences(FILE_PIN_CODE,Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	private String getKey(TVCameraDevice player, String clue) {
		// The suffix is appended to the device id, so each device has its own count and timestamp
		// in the shared file.
		return player.getDid() + clue;
	}

	private long getLastUpdateTime(TVCameraDevice player) {
		try {
			String key = getKey(player, LAST_RETRY_TIME);
			// When no time is stored, the default is now, so the gap is about 0 and nearly the
			// whole ban period remains; no refill happens for a device that has never been
			// decremented.
			return getPrefs().getLong(key, System.currentTimeMillis());
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	private void setRetryTimes(final TVCameraDevice player, final int times){
		try {
			ThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					String key = getKey(player, RETRY_TIMES);
					// commit blocks until the value is written, but that wait is on the pool
					// thread rather than the caller's.
					getPrefs().edit().putInt(key, times).commit();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void decrementRetryTimes(final TVCameraDevice player) {
		try {
			ThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					// The count is read first. The value written back is one less than the value
					// read, e.g. 5 becomes 4, and is stored together with the timestamp.
					synchronized (CameraPinCodeHelper.this) {
						// getLeftRetryTimes may refill the count first, so a decrement made after
						// the period ends writes 4 (from 5), not the old count minus one. The lock
						// stops two queued tasks from reading the same count.
						int retryTimes = getLeftRetryTimes(player);
						getPrefs().edit().putInt(getKey(player, RETRY_TIMES), retryTimes - 1)
						.putLong(getKey(player, LAST_RETRY_TIME), System.currentTimeMillis()).commit();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLeftRetryTimes(TVCameraDevice player) {
		try {
			// Example: if the last decrement was 11 minutes ago, the gap exceeds 600000 ms, the
			// result is 0, and the count is set back to 5.
			if (0 == getTimeLeftToRefreshRetryTimes(player)) {
				/* reset retry times once the ban time has passed. */
				getPrefs().edit().putInt(getKey(player, RETRY_TIMES), DEFAULT_MAX_RETRY_TIMES).apply();
			}
			// apply updates the in-memory preferences at once, so this read already sees any
			// refilled value.
			String key = getKey(player, RETRY_TIMES);
			return getPrefs().getInt(key, DEFAULT_MAX_RETRY_TIMES);
		} catch (Exception e) {
			e.printStackTrace();
			return DEFAULT_MAX_RETRY_TIMES;
		}
	}

	public long getTimeLeftToRefreshRetryTimes(TVCameraDevice player) {
		long gap = System.currentTimeMillis() - getLastUpdateTime(player);
		// A gap of 4 minutes returns 600000 - 240000 = 360000 ms; any gap greater than or equal to
		// the ban period gives 0.
		return gap > BANED_TIME ? 0 : BANED_TIME - gap;
	}

	public void resetRetryTimes(TVCameraDevice player) {
		// Only the count is reset and the stored timestamp stays as it was; the write itself
		// happens later on a pool thread.
		setRetryTimes(player, DEFAULT_MAX_RETRY_TIMES);
	}
}
