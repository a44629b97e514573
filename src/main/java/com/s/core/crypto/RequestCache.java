/*
 * Replays requests stored in a SQLite table. init must run with a Context first; until then
 * isReady is false, loadRequests returns null, updateRetryCount returns false and retryAll does
 * nothing. retryAll loads every row as a CachedRequest and re-sends it with a listener that
 * deletes the row on success. On failure that listener raises retry_count, and it deletes the row
 * once the count reaches maxRetries.
 */
package com.s.core.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequestCache {
	
	private final String dbName = "ht_game_proxy_request_cache.db";
	private final int dbVersion = 1;
	private final String tableName = "history";
	private SQLiteOpenHelper dbHelper;
	private List<HttpRequest> pendingRequests;
	/**
	 * A row loaded with retry_count 4 that fails again reaches 5 and is deleted instead of
	 * updated.
	 */
	private int maxRetries = 5;
	private static RequestCache instance;
	
	private RequestCache(){
		pendingRequests=new ArrayList<HttpRequest>();
	}
	
	public static RequestCache getInstance(){
		if(null==instance){
			instance=new RequestCache();
		}
		return instance;
	}
	
	public void init(Context context){
		dbHelper=new SQLiteOpenHelper(context, dbName, null, dbVersion) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column order here is the order loadRequests reads by index: 0 id, 1 HTTP
				// method, 2 url, 3 params text, 4 retry count.
				db.execSQL("CREATE TABLE IF NOT EXISTS "+ tableName +" (req_id CHAR(30), "
						+ "http_mode INTEGER, url TEXT, params TEXT, retry_count INTEGER)");
			}
		};
	}
	
	public List<CachedRequest> loadRequests(){
		if(isReady()){
			List<CachedRequest> requests=new ArrayList<CachedRequest>();
			SQLiteDatabase dbInstance=dbHelper.getReadableDatabase();
			// Selects every column of every row, in no set order.
			Cursor data=dbInstance.query(tableName, null, null, null, null, null, null);
			while(data.moveToNext()){
				CachedRequest cachedRequest=new CachedRequest();
				cachedRequest.requestId=data.getString(0).trim();
				cachedRequest.httpMethod=data.getInt(1);
				cachedRequest.url=data.getString(2).trim();
				// The params column holds a map's text form, which parseParams turns back into a
				// map.
				cachedRequest.params=parseParams(data.getString(3).trim());
				cachedRequest.retryCount=data.getInt(4);
				requests.add(cachedRequest);
			}
			data.close();
			return requests;
		}else{
			return null;
		}
	}
	
	public boolean deleteRequest(String requestId){
		// SQLiteDatabase.delete returns the number of rows removed, so this is true whenever the
		// database is ready, even when no row has the id.
		return isReady() && dbHelper.getReadableDatabase().delete(tableName, "req_id = ?", new String[]{requestId})!=-1;
	}
	
	public boolean updateRetryCount(String requestId,int updateValue){
		if(isReady()){
			SQLiteDatabase dbInstance=dbHelper.getReadableDatabase();
			ContentValues contentValues=new ContentValues();
			contentValues.put("retry_count", updateValue);
			// update likewise returns a row count, so a missing id still gives true.
			return dbInstance.update(tableName, contentValues, "req_id = ?", new String[]{requestId})!=-1;
		}else{
			return false;
		}
	}
	
	public void retryRequest(final CachedRequest request){
		if(request!=null){
			// release cancels any unfinished earlier run and drops its listener before the new one
			// is attached.
			request.release();
			request.setListener(new HttpCallback(){

				@Override
				public void onSuccess(String response) {
					deleteRequest(request.requestId);
				}

				@Override
				public void onFailure(int errorCode, String error) {
					// The count comes from when the row was loaded: a request loaded with 2 writes
					// 3, while its in-memory retryCount stays 2.
					final int valueToUpdate = request.retryCount + 1;
					if(valueToUpdate >= maxRetries){
						deleteRequest(request.requestId);
					}else{
						updateRetryCount(request.requestId, valueToUpdate);
					}
				}
				
			});
			request.execute();
		}
	}
	
	public void retryAll(){
		List<CachedRequest> requests=loadRequests();
		if(requests!=null){
			for(CachedRequest cr:requests){
				retryRequest(cr);
			}
		}
	}
	
	/*Helpers*/
	
	private boolean isReady(){
		// getReadableDatabase opens the file, creating it and running onCreate on first use.
		return dbHelper!=null&&dbHelper.getReadableDatabase()!=null;
	}
	
	private Map<String,String> parseParams(String paramsString){
		Map<String,String> params=new HashMap<String,String>();
		// Reads the text form of a map such as "{a=1, b=2}" or "{}". Values holding ',' are split
		// wrongly; a value may hold '=' or be empty.
		String[] paramsArray = paramsString.replace("{", "").replace("}", "").trim().split(",");
		for(String str:paramsArray){
			// "{}" leaves a single empty piece, which is skipped here, so the map comes back
			// empty.
			if(str.trim().length()==0){
				continue;
			}
			String[] keyValue=str.split("=", 2);
			// Keys and values are trimmed, so "{a=1, b=2}" gives a mapped to 1 and b mapped to 2.
			params.put(keyValue[0].trim(), keyValue[1].trim());
		}
		return params;
	}

}
