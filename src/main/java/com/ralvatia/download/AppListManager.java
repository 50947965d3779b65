/*
 * Caches the version codes of installed non-system apps as a single process-wide instance, in a
 * map keyed by package name. initInstalledAppList fills the map from PackageManager and
 * getVersionCode reads it, so lookups return 0 until the map has been filled.
 */
package com.ralvatia.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class AppListManager {
	private static volatile AppListManager instance;
	
	private Context context;
	
	/**
	 * key是包名，value是versionCode
	 */
	private HashMap<String, String> installedAppMap; 
	
	private AppListManager(){
		
	}
	
	private AppListManager(Context mContext){
		context = mContext;
		installedAppMap = new HashMap<String, String>();
	}
	
	/**
	 * Double-checked locking on the volatile field builds one instance; the Context from the first
	 * call is kept and any passed later is ignored.
	 */
	public static AppListManager getInstance(Context mContext){
		if(instance == null){
			synchronized(AppListManager.class){
				if(instance== null){
					instance = new AppListManager(mContext);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 	初始化所有非系统应用的版本信息
	 */
	public void initInstalledAppList(){
		// Rebuilding from empty drops packages uninstalled since the last call; an app whose
		// package info cannot be read is logged and left out.
		installedAppMap.clear();
		PackageManager pkm = context.getPackageManager();
		List<ApplicationInfo> list = pkm.getInstalledApplications(0);
		for(ApplicationInfo appInfo : list){
			if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM){
				String packageName = appInfo.packageName;
				try {
					PackageInfo packageInfo = pkm.getPackageInfo(packageName, 0);
					// Stored as text, so getVersionCode parses it back to an int.
					String versionCode = Integer.toString(packageInfo.versionCode);
					installedAppMap.put(packageName, versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * 获取对应包名versionCode，未找到时返回0
	 * @param packageName 包名
	 * @return versionCode
	 */
	public int getVersionCode(String packageName){	
		if(installedAppMap.containsKey(packageName)){
			String versionCodeStr = installedAppMap.get(packageName);
			if(!TextUtils.isEmpty(versionCodeStr)){
				try{
					return Integer.parseInt(versionCodeStr);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
}
