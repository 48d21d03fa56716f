/*
 * Static helpers that query Android system services for device state. They cover external storage,
 * package names read from archive files, network and mobile-data connectivity, Wi-Fi and other
 * interface addresses, screen size class, charging, headset, keyguard and whether named app
 * services are running. Most helpers catch every exception and fall back to false, an empty
 * string, null or a sentinel instead of throwing. The three connectivity checks read the
 * mobile-data setting from NAPPreferences where needed, and on failure pass the message to
 * sendErrorBroadcast, which turns it into a broadcast intent. Nothing is kept between calls apart
 * from one constant.
 */
package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
	/**
	 * Sentinel returned by getInstalledPackageName when the archive cannot be parsed or the lookup
	 * throws; callers must compare results against this constant to detect failure.
	 */
	public static final String FAILED_TO_FIND_APP = "[:?]FailedToFindApp[:?]";
	
	/**
	 * Read-only media also counts as available, so true does not promise that writes will succeed;
	 * an exception from the state query leaves the result false.
	 */
	public static boolean isExternalStorageAvailable(){
		boolean mExternalStorageAvailable = false;
		try{
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {		    
				// We can read and write the media
				mExternalStorageAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {		    
				// We can only read the media
				mExternalStorageAvailable = true;
			} else {		    
				// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
				mExternalStorageAvailable = false;
			}
		}catch(Exception ex){}

		return mExternalStorageAvailable;
	}
	
	/**
	 * Prefixes the external storage root, adding a leading slash when missing, so "music/a.mp3"
	 * becomes the root path plus "/music/a.mp3". When storage is unavailable the path is returned
	 * unchanged, and the result alone does not show which case happened.
	 */
	public static String getPathWithExternalStorage(String pPath){
		String newPath = pPath;
		if(isExternalStorageAvailable()){
			File externDir = Environment.getExternalStorageDirectory();
			if(!pPath.startsWith("/")){
				newPath = "/"+pPath;
			}
			newPath = externDir.getPath()+newPath;
		}
		
		return newPath;
	}
	
	/**
	 * Parses the archive file through the package manager without installing it and returns the
	 * package name it declares, or FAILED_TO_FIND_APP on a null result or any exception.
	 */
	public static String getInstalledPackageName(Context pContext, String pFile){
		String packageName = FAILED_TO_FIND_APP;
		try{
			PackageManager pm = pContext.getPackageManager();			
			PackageInfo info = pm.getPackageArchiveInfo(pFile, PackageManager.GET_ACTIVITIES);
			
			if(info==null){
				packageName = FAILED_TO_FIND_APP;
			}else{
				packageName = info.packageName;
			}
		}catch(Exception ex)
		{
		}
		
		return packageName;
	}
	
	/**
	 * isInstalled: Pass in the context and then the path of an archive file. Returns true when the archive's package is installed.
	 * @param pContext
	 * @param pFile
	 * @return
	 */
	public static boolean isInstalled(Context pContext, String pFile){
		boolean isFound = false;
		
		try{
			PackageManager pm =  pContext.getPackageManager();	
			List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			boolean appFound = false;
			// An archive that cannot be parsed leaves isFound false, which is the same answer as
			// an archive whose package is not installed.
			PackageInfo selectedApp = pContext.getPackageManager().getPackageArchiveInfo(pFile, PackageManager.GET_ACTIVITIES);
			if(selectedApp != null){
				for(int i = 0; i< apps.size(); i++){
					// Exact, case-sensitive package name comparison, scanning the installed list
					// one by one until the first match.
					if(apps.get(i).packageName.equals(selectedApp.packageName)){
						appFound = true;
						break;
					}
				}				
				isFound = appFound;
			}
		}catch(Exception ex){}
		
		return isFound;
	}
	
	/**
	 * Checks if any network is in the connected state
	 * @param pContext - The context in which we are trying to attain the connectivity manager
	 * @return - bool, true if it passed the criteria
	 */
	public static boolean isNetworkAvailable(Context pContext, String pSource){
		boolean isConnected = false;			
		try{
			if(pContext != null){
				ConnectivityManager connManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);	
				if(connManager != null){
					// Every known network is scanned, not just the active one, and the mobile-data
					// preference is not consulted, so a connected mobile network alone makes this
					// true.
					NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
					if(networkInfo != null){
						for(int i = 0; i < networkInfo.length; i++){
							if(networkInfo[i] != null){
								if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
									isConnected = true;
									break;
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			// Any exception is logged and broadcast, tagged with the caller's pSource, and the
			// method then returns false.
			Log.i("NAP", pSource+ " Download Error: "+ex.getMessage());
			sendErrorBroadcast(pContext, ex.getMessage(), pSource + " - isNetworkAvailable");
		}
		return isConnected;
	}
	
	/**
	 * Checks if the "allow mobile data" setting is checked before performing network operations
	 * @param pContext - The context in which we are trying to attain the connectivity manager
	 * @return - bool, true if it passed the criteria
	 */
	public static boolean isInternetAvailable(Context pContext, String pSource){
		boolean isConnected = false;			
		try{
			if(pContext != null){
				ConnectivityManager connManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);	
				if(connManager != null){
					NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
						isConnected = true;	
						// A connected active network counts unless it is mobile and mobile data is
						// disabled in NAPPreferences; Wi-Fi and other types pass regardless of
						// that setting.
						if(!NAPPreferences.getAllowMobileData(pContext) && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
							isConnected = false;
						}
					}else{							
						isConnected = false;
						
						// With no usable active network, the radio's data state is the fallback,
						// and it is honoured only when mobile data is allowed.
						TelephonyManager telManager = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);				
						
						if(NAPPreferences.getAllowMobileData(pContext) && telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED){
							isConnected = true;
						}						
					}
				}else{
					isConnected = false;	
				}
			}else{
				isConnected = false;
			}
		}catch(Exception ex){
			isConnected = false;				
			Log.i("NAP", pSource+ " Download Error: "+ex.getMessage());
			sendErrorBroadcast(pContext, ex.getMessage(), pSource + " - isInternetAvailable");
		}
		return isConnected;
	}
		
	/**
	 * Checks if the current connection is a mobile data connection
	 * @param pContext - The context in which we are trying to attain the connectivity manager
	 * @return - bool, true if it passed the criteria
	 */
	public static boolean isInternetAvailableMobile(Context pContext, String pSource){
		boolean isConnected = false;			
		try{
			if(pContext != null){
				ConnectivityManager connManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);	
				if(connManager != null){
					NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
						isConnected = true;	
						// Unlike isInternetAvailable, the mobile-data preference is not read here;
						// the result only reports whether the active connection is a mobile one.
						if(networkInfo.getType()!=ConnectivityManager.TYPE_MOBILE){					
							isConnected = false;	
						}						
					}else{							
						isConnected = false;
						
						TelephonyManager telManager = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);				
												
						// Fallback when no usable active network is reported: a connected
						// telephony data state alone makes the result true.
						if(telManager != null && telManager.getDataState() == TelephonyManager.DATA_CONNECTED){
							isConnected = true;
						}						
					}
				}else{
					isConnected = false;	
				}
			}else{
				isConnected = false;
			}
		}catch(Exception ex){
			isConnected = false;				
			// Failures here are broadcast but not logged, unlike the two checks above.
			sendErrorBroadcast(pContext, ex.getMessage(), pSource + " - isInternetAvailableMobile");
		}
		return isConnected;
	}
	
	public static String getWifiIP(Context pContext, String pSource){
		// Stays empty when the context is null, Wi-Fi is off, there is no connection info or
		// anything throws.
		String ipAddress = "";
		try{
			if(pContext != null){
				WifiManager wifiManager = (WifiManager)pContext.getSystemService(Context.WIFI_SERVICE);
				if(wifiManager.isWifiEnabled()){
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if(wifiInfo != null){
						// The int carries the first octet in its low byte, so the shifts print
						// bytes from least to most significant; an int whose low byte is 10 gives
						// a string starting "10.". Locale.US keeps the digits ASCII.
						int ip = wifiInfo.getIpAddress();
						ipAddress = String.format(Locale.US, "%d.%d.%d.%d",
							      (ip & 0xff), (ip >> 8 & 0xff),
							      (ip >> 16 & 0xff), (ip >> 24 & 0xff));
					}
				}
			}
		}catch(IllegalFormatException exFormat){
			ipAddress = "";
			Log.e("NAP", exFormat.getMessage()+" Source: "+pSource + " - getWifiIP");
		}catch(Exception ex){
			ipAddress = "";
			Log.i("NAP", ex.getMessage()+"Source: "+pSource + " - getWifiIP");
		}
		return ipAddress;
	}
	
	public static String getMobileIP(Context pContext, String pSource){
		// The Wi-Fi address is fetched first so it can be skipped; when Wi-Fi is off it is empty
		// and matches no real address.
		String wifiIP = getWifiIP(pContext, pSource);
		try {  
		    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
		    while (en.hasMoreElements()) {  
		        NetworkInterface intf = en.nextElement();  
		        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();  
		        while (enumIpAddr.hasMoreElements()) {  
		            InetAddress inetAddress = enumIpAddr.nextElement();  
		            // Interfaces and addresses are walked in the order the platform enumerates
		            // them, and the first non-loopback address whose text differs from the Wi-Fi
		            // address is returned, whatever its address family.
		            if (!inetAddress.isLoopbackAddress() && !wifiIP.equals(inetAddress.getHostAddress())){  
		                return inetAddress.getHostAddress();  
		            }  
		        }  
		    }  
		} catch (Exception ex) {  
			Log.e("NAP", ex.getMessage()+" Source: "+pSource + " - getMobileIP");
		}
		
		// Empty when no such address exists or the enumeration throws.
		return "";
	}
	
	static public int getScreenSize(Context pContext)
	{
		// Fallback on any failure, which makes isScreenSmall return true and isScreenLarge return
		// false.
		int currentScreenSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
		try{
			// Reads the screenLayout field through reflection; the raw value also carries non-size
			// bits, so callers mask it with SCREENLAYOUT_SIZE_MASK before comparing.
			Field field = pContext.getResources().getConfiguration().getClass().getDeclaredField("screenLayout");
			currentScreenSize = field.getInt(pContext.getResources().getConfiguration());
		}catch(Exception ex){}
		return currentScreenSize;
	}

	static public boolean isScreenLarge(Context pContext)
	{
		// getScreenSize runs once per comparison, so the configuration is read a second time when
		// the first test fails.
		if( ((getScreenSize(pContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || 
			((getScreenSize(pContext)& Configuration.SCREENLAYOUT_SIZE_MASK) == 4 )) //0x4 = SCREENLAYOUT_SIZE_XLARGE
		{
			return true;
		}
		return false;
	}

	static public boolean isScreenSmall(Context pContext)
	{
		if( ((getScreenSize(pContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) )
		{
			return true;
		}
		return false;
	}
	
	public static boolean isCharging(Context pContext) {
		boolean charging = false;
		try{ 
			if(pContext != null){
				// Get the battery charging state
		        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		        // Registering a null receiver for the sticky battery action returns the last
		        // battery broadcast without subscribing, so there is nothing to unregister
		        // afterwards.
		        Intent batteryStatus = pContext.registerReceiver(null, ifilter);
		        // A missing status gives -1, which matches neither accepted state, so the result
		        // stays false; a full battery is treated as charging.
		        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		        charging = status == BatteryManager.BATTERY_STATUS_CHARGING
		                             || status == BatteryManager.BATTERY_STATUS_FULL;
			}
		}catch(Exception ex){
			Log.e("NAP", ex.getMessage()+" Source: " + "isCharging");
		}
		return charging; 
	}
	
	public static boolean isHeadsetPluggedIn(Context pContext){
		boolean headset = false;
		try{ 
			AudioManager audioManager = (AudioManager)pContext.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null){
				headset = audioManager.isWiredHeadsetOn();
			}
		}catch(Exception ex){
			Log.e("NAP", ex.getMessage()+" Source: " + "isHeadsetPluggedIn");
		}
		return headset; 
	}

	public static boolean isScreenLocked(Context pContext){
		boolean isScreenLocked = false;
		try{
			KeyguardManager myKM = (KeyguardManager)pContext.getSystemService(Context.KEYGUARD_SERVICE);
			if(myKM != null){
				isScreenLocked = myKM.inKeyguardRestrictedInputMode();
			}
		}catch(Exception ex){
			Log.e("NAP", ex.getMessage()+" Source: " + "isScreenLocked");
		}
		return isScreenLocked;
	}

	
	public static PowerManager getPowerManager(Context pContext){
		// Null when pContext is null or the lookup throws, so callers must check the result before
		// using it.
		PowerManager powerMgr = null;
		try{
			if(pContext != null){
				powerMgr = (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
			}
		}catch (Exception ex){}
		return powerMgr;
	}
	
	public static boolean isPlayerServiceRunning(Context pContext) {
		if(pContext != null){
			ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        // Matches the running service's class by a fixed string, so renaming or moving
		        // PlayerManager means updating this literal; a null context gives false.
		        if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		}
	    return false;
	}
	
	public static boolean isSynchronizationServiceRunning(Context pContext) {
		if(pContext != null){
			ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        // Same fixed-name match as the player check, here for SynchronizationManager.
		        if ("com.zenvavex.nap.SynchronizationManager".equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		}
	    return false;
	}
	
	public static boolean isRemoteNetworkServiceRunning(Context pContext){
		if(pContext != null){
			ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        // Same fixed-name match, here for RemoteNetworkService.
		        if ("com.zenvavex.nap.RemoteNetworkService".equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		}
	    return false;
	}
	
	public static void sendErrorBroadcast(Context pContext, String pMessage, String pSource){
		try{	
			if(pContext != null){
				Intent errorIntent = new Intent();
				// The action string is reused as the extra key for the message; receivers must use
				// these exact strings for the action, the message and the source. A null context
				// sends nothing and failures are swallowed, so reporting an error never raises a
				// new one.
				errorIntent.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				errorIntent.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
				errorIntent.putExtra("RECEIVE_ERROR_SOURCE", pSource);
				pContext.sendBroadcast(errorIntent);
			}
		}catch(Exception ex){}
	}
}
