package com.zenvavex.nap;

import android.content.Context;

//Class that checks whether parts of the application may shut down.
public class ShutdownApp {
	 /**
	  * One lock shared by all checks, so only one check runs at a time.
	  */
	 private static Object mLock = new Object();
	 
	 //Each check returns TRUE when nothing else keeps the application running,
	 //so the calling component may shut down; otherwise it returns FALSE.
	 
	 public static boolean ShutdownNAPActivity(Context pContext) {
		 synchronized(mLock) {
			 // Only the services are counted; open screens and widgets do not keep this activity
			 // alive.
			 return !(DeviceInfo.isPlayerServiceRunning(pContext)
					 || DeviceInfo.isSynchronizationServiceRunning(pContext)
					 || DeviceInfo.isRemoteNetworkServiceRunning(pContext));
		 }
	 }
	 
	 /**
	  * Each check leaves out the component it is asked about; e.g. this one does not test the
	  * player service.
	  */
	 public static boolean ShutdownPlayerManager(Context pContext) {
		 synchronized(mLock) {
			 return !( NAPActivity.mInterfaceRunning
					 || TransferActivity.mInterfaceRunning
					 || DeviceInfo.isRemoteNetworkServiceRunning(pContext)
					 || DeviceInfo.isSynchronizationServiceRunning(pContext)
					 || WidgetLargeActivity.mInterfaceRunning
					 || WidgetActivity.mInterfaceRunning);
		 }
	 }
	 
	 public static boolean ShutdownSynchronizationManager(Context pContext) {
		 synchronized(mLock) {
			 return !( NAPActivity.mInterfaceRunning
					 || TransferActivity.mInterfaceRunning
					 || DeviceInfo.isRemoteNetworkServiceRunning(pContext)
					 || DeviceInfo.isPlayerServiceRunning(pContext)
					 || WidgetLargeActivity.mInterfaceRunning
					 || WidgetActivity.mInterfaceRunning);
		 }
	 }	 
}
