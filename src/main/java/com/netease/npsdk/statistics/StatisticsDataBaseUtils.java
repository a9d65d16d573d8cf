/*
 * Stores SDK statistics events in the appevent table through one static StatisticsDataBaseHelper
 * and reads them back in batches. initDatabaseHelper must run first, and until it does every
 * operation returns an empty or failure result. Each operation takes a writable handle, does its
 * work and then calls close. The helper counts these calls, so a shared connection survives nested
 * use. Rows are read lowest id first, at most 50 at a time, and deleted by an id cutoff.
 */
package com.netease.npsdk.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.netease.npsdk.statistics.stub.SUserInfo;
import com.netease.npsdk.utils.AndroidUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.util.ArrayList;

public class StatisticsDataBaseUtils {

	public static class APPEventDBData {
		public long id = -1;
		public int eventtype;
		public long deviceId;
		public long appId;
		public String appVersion;
		public long channelId;
        public long userId;
        public String userRoleId;
		public String userLevel;
		public int networktype;
		public long timestamp;
		public long apptime;
		public int lasttime;
		public String error;
		public int appStartActivityDur;

		/**
		 * Reads columns by position 0 to 14, so it depends on user_event_columns listing them in
		 * exactly this order.
		 */
		public APPEventDBData(Cursor cursor) {
            id = cursor.getLong(0);
            eventtype = cursor.getInt(1);
            deviceId = cursor.getLong(2);
            appId = cursor.getLong(3);
            appVersion = cursor.getString(4);
            channelId = cursor.getLong(5);
            userId = cursor.getLong(6);
            userRoleId = cursor.getString(7);
            userLevel = cursor.getString(8);
			networktype = cursor.getInt(9);
			timestamp = cursor.getLong(10);
			apptime = cursor.getLong(11);
			lasttime = cursor.getInt(12);
			error = cursor.getString(13);
			appStartActivityDur = cursor.getInt(14);
		}
	}


	private static StatisticsDataBaseHelper mStatisticsDataBaseHelper;


	public static void initDatabaseHelper(String rootPath) {
		// Only the first call creates the helper; later calls with a different rootPath are
		// ignored.
		if (mStatisticsDataBaseHelper == null) {
			mStatisticsDataBaseHelper = new StatisticsDataBaseHelper(rootPath);
		}
	}


	/**
	 * 插入一条会话表
	 */
	static synchronized long insertSessionTable(long timeStamp, int type, int duration, int lastTime, String errorInfo,
			int appStartActivityDur, SUserInfo userInfo) {
		SQLiteDatabase db = null;
		long id = -1;
		if(null == mStatisticsDataBaseHelper) return id;
		try {
			// A null error is stored as an empty string.
			String error = (errorInfo == null? "":errorInfo);
			ContentValues contentValues = new ContentValues();
			contentValues.put("eventtype", type);
			contentValues.put("deviceId", AndroidUtils.getDeviceId());
			contentValues.put("appId", IUtils.getMiddleAppid());
			contentValues.put("appVersion", AndroidUtils.getVersion(AndroidUtils.getApplicationContext()));
			contentValues.put("channelId", IUtils.getMiddleChannelId());
            // userInfo is dereferenced here, so a null userInfo ends in the Throwable catch and
            // the method returns -1.
            contentValues.put("userId", userInfo.userid);
            contentValues.put("userRoleId", userInfo.userRoleId);
            contentValues.put("userLevel", userInfo.userLevel);
			contentValues.put("networktype", AndroidUtils.getNetWorkType());
			contentValues.put("timestamp", timeStamp);
			contentValues.put("duration", duration);
			contentValues.put("lasttime", lastTime);
			contentValues.put("error", error);
			contentValues.put("appstartddur", appStartActivityDur);
			db = mStatisticsDataBaseHelper.getWritableDatabase();
			// insert returns the new row id, or -1 if SQLite rejects the row.
			id = db.insert("appevent", null, contentValues);
			LogHelper.log("insert userTable id:" + id + ", " + " contentValues:" + contentValues.toString());
            AndroidUtils.log("【ChunkBuilder】insert userTable id:" + id + ", " + " contentValues:" + contentValues.toString());
		} catch (Throwable exception) {
			AndroidUtils.log(exception);
		} finally {
			// Closes only when the open succeeded, so each counted open is matched by one close.
			if (db != null) {
				mStatisticsDataBaseHelper.close();
			}
		}
		return id;
	}

	/**
	 * 获取user表数据，以表Id排序，最多50条
	 */
	public static synchronized ArrayList<APPEventDBData> getUserEventDatas() {
		ArrayList<APPEventDBData> userDatas = new ArrayList<APPEventDBData>();
		if(null == mStatisticsDataBaseHelper) return userDatas;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mStatisticsDataBaseHelper.getWritableDatabase();
			cursor = db.query("appevent",
					StatisticDataBaseTableHelper.user_event_columns, null, null, null, null,
					BaseColumns._ID, "50");
			// Rows come ordered by _id ascending with a limit of 50, so the list holds the 50
			// lowest ids. If an error occurs partway, the rows read so far are still returned.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					APPEventDBData userdata = new APPEventDBData(cursor);
					userDatas.add(userdata);
					cursor.moveToNext();
				}
			}

		} catch (Throwable exception) {
			AndroidUtils.log(exception);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				mStatisticsDataBaseHelper.close();
			}
		}
		return userDatas;
	}

	/**
	 * 删除id不大于给定值的所有数据
	 */
	static synchronized void deleteUserEventById(long id){
		if(null == mStatisticsDataBaseHelper) return;
		// Negative ids are ignored, which includes the -1 returned by a failed insert.
		if (id < 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = mStatisticsDataBaseHelper.getWritableDatabase();
			// Removes every row with _id at or below the cutoff. For example, passing 42 after
			// reading rows 40 to 42 also removes any lower-numbered row still present.
			db.delete("appevent", "_id<=? ", new String[] { String.valueOf(id) });

		} catch (Throwable exception) {
			AndroidUtils.log(exception);
		} finally {
			if (db != null) {
				mStatisticsDataBaseHelper.close();
			}
		}
	}

    public static void databaseCloseImmediate(){
        if(mStatisticsDataBaseHelper != null){
            // Not synchronized, and bypasses the helper's open counter, closing the connection at
            // once.
            mStatisticsDataBaseHelper.closeImmediate();
        }
    }

	public static void deleteUserEvent(long max_activity_id) {
		// Public entry point for the package-private id-cutoff delete.
		deleteUserEventById(max_activity_id);
	}

    /**
     * 判断是否有DB数据
     */
	public static synchronized boolean hasEventData(){
        // Reuses the 50-row read just to test for emptiness. The nested call enters the class
        // monitor again, which Java allows for the same thread.
        ArrayList<APPEventDBData> userData = getUserEventDatas();
        return (userData != null && userData.size() > 0);
	}
}
