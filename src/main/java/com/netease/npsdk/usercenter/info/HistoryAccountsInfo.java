/*
 * Reads and rewrites a stored list of past account usernames, kept as JSON in historyaccounts.dat
 * inside the app-private usersys directory. The file holds an object whose historyuser array
 * contains objects with a username field. getHistoryAccount parses the file and records the
 * Context in a static field. deleteAccount calls getHistoryAccount first and then uses that field
 * to locate the file for rewriting.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:处理本地历史帐号
 */
@Deprecated
public class HistoryAccountsInfo {
	/**
	 * Set on every getHistoryAccount call and read by deleteAccount when it rebuilds the file
	 * path.
	 */
	private static Context mContext;
	private static final String  ACCOUNT_INFO_FILE_NAME="historyaccounts.dat";

    private static String USER_INFO_DIR_NAME = "usersys";
	private static String HISTORY_ACCOUNT_KEY = "historyuser";
	private static String ACCOUNT_NAME = "username";

	public static ArrayList<String> getHistoryAccount(Context context){
		mContext = context;
		ArrayList<String> historyAccountList = new ArrayList<String>();

		String path = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}

		File historyAccountsFile = new File(path,ACCOUNT_INFO_FILE_NAME);
		// A missing file yields an empty list, not null.
		if(!historyAccountsFile.exists()){
			return historyAccountList;
		}
		FileInputStream   fis = null;
		try {
			// 获取该文件的长度, 即该文件的字节数
			fis = new FileInputStream(historyAccountsFile); // 创建FileInputStream对象
			// The buffer is sized to the file length cast to int, then filled by a single read.
			byte[] buf = new byte[(int) historyAccountsFile.length()];
			fis.read(buf);
			// 把字节数组转换为字符串
			JSONObject jsonConfig = new JSONObject(new String(buf, "utf-8"));
			if (jsonConfig.has(HISTORY_ACCOUNT_KEY)) {
				JSONArray userarr = (JSONArray) jsonConfig.get(HISTORY_ACCOUNT_KEY);
				if(userarr != null && userarr.length() !=0){
					for (int i = 0; i < userarr.length(); i++) {
						JSONObject jsoninfo = userarr.getJSONObject(i);
						// Entries without a username key are skipped.
						if(jsoninfo.has(ACCOUNT_NAME)){
							String username = jsoninfo.getString(ACCOUNT_NAME);
							historyAccountList.add(username);
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any read or JSON failure returns null, which deleteAccount treats as failure.
			return null;
		}finally{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return historyAccountList;
	}

	public static void setHistoryAccount(Context context){
	}

	public static boolean deleteAccount(Context context, String username) {
		ArrayList<String> historyAccountList = getHistoryAccount(context);
		if(historyAccountList == null){
			return false;
		}
		for (int i = 0; i < historyAccountList.size(); i++) {
			// Only the first matching name is removed; username must be non-null when the list has
			// entries.
			if (username.equals(historyAccountList.get(i))) {
				historyAccountList.remove(i);
				break;
			}
		}

		String path = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		File file = new File(path,ACCOUNT_INFO_FILE_NAME);

		JSONObject jsonData = new JSONObject();

		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < historyAccountList.size(); i++) {
				JSONObject jsonMeteInfo = new JSONObject();
				jsonMeteInfo.put(ACCOUNT_NAME, historyAccountList.get(i));
			    jsonArray.put(i, jsonMeteInfo);
			}
			jsonData.put(HISTORY_ACCOUNT_KEY, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FileOutputStream fileOutputStream = null;
		try {
			// Overwrites the whole file with the remaining names, even when nothing matched or the
			// file did not exist before.
			fileOutputStream = new FileOutputStream(file,false);
			fileOutputStream.write(jsonData.toString().getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns true whenever the read succeeded, whether or not a name was found or the write
		// succeeded.
		return true;
	}
}
