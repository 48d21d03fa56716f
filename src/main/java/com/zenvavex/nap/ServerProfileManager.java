/*
 * Keeps the server profile list in static state shared by the whole process, persisted by Java
 * serialization to one file under the external storage directory. load() replaces the in-memory
 * list with the file's contents, save() overwrites the file with the current list, and addProfile
 * and removeProfile call save() right after each change. The credential getters load lazily on
 * first use, guarded by mDidLoad; the other getters read whatever is in memory, so load() must run
 * first for them to see saved profiles.
 */
package com.zenvavex.nap;

import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

//**************************
//* Class ServerProfileManager
//* - Manage Server profiles.
//**************************
public class ServerProfileManager {

	/**
	 * Starts as an empty list so getters work before load(); load() may replace it with a
	 * deserialized list or with a null read from the file, which it turns back into an empty list.
	 */
	private static ServerProfileList mServers = new ServerProfileList();
	private static boolean mDidLoad = false;
	private static final String APP_TEMP_PROFILES = "/server_profiles.spl";
	
	public static boolean isLoaded() {
		return mDidLoad;
	}
	
	public static void unload() {
		mServers.clear();
		mDidLoad = false;
	}

	public static void load() {
		try {
			// Set before any reading, so the flag stays true even when storage is unavailable or
			// reading fails; only unload() resets it and lets the next credential getter try
			// again.
			mDidLoad = true;
			//Ensure external storage is available.
			if (SongLoader.isExternalStorageAvailable() == true) {
				File externDir = Environment.getExternalStorageDirectory();
				File savedFile = new File(externDir.getPath() + "/Brightfold/NAP" + APP_TEMP_PROFILES);
				// A missing or zero-length file leaves the current list untouched.
				if (savedFile.exists() && savedFile.length() != 0) {
					try {
						InputStream fileStream = new FileInputStream(savedFile);
						ObjectInput inputStream =  new ObjectInputStream(fileStream);
						// Replaces the whole list; on any caught failure below, mServers keeps its
						// previous contents.
						mServers = (ServerProfileList)inputStream.readObject();
						inputStream.close();
						fileStream.close();
					} catch (ClassNotFoundException ex) {
						NAPActivity.showErrorDialog("This Server Profile is wrongly formatted or corrupted.", "ServerProfileManager - load");
					} catch (EOFException ex) {
						//A truncated file is silently ignored.
					} catch (IOException ex) {						
						NAPActivity.showErrorDialog("Unable to find or access Server Profiles.", "ServerProfileManager - load");
					}
				}
				if (mServers == null) {
					//Server list had not been saved or loaded properly.
					//Create one right away.
					mServers = new ServerProfileList();
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "ServerProfileManager - load");			
		}
	}
	
	public static void save() {
		try {
			//Ensure external storage is available.
			if (SongLoader.isExternalStorageAvailable() == true) {			
				File externDir = Environment.getExternalStorageDirectory();
				String strDirectory = externDir.getPath() + "/Brightfold/NAP";	
				File dir = new File(strDirectory);
				//Create the directory if it does not exist.
				dir.mkdirs();
				try {
					// Same path load() reads; FileOutputStream truncates it, so a successful write
					// leaves only the latest serialized list.
					File newFile = new File(dir.getPath() + APP_TEMP_PROFILES);
					newFile.createNewFile();
					OutputStream fileStream = new FileOutputStream(newFile);
					ObjectOutput outputStream =  new ObjectOutputStream(fileStream);
					outputStream.writeObject(mServers);
					outputStream.flush();
					outputStream.close();
					fileStream.close();
				} catch (IOException ex) {
					NAPActivity.showErrorDialog("Unable to save Server Profiles.", "ServerProfileManager - save");				
				}
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "ServerProfileManager - save");			
		}
	}
	
	public static void addProfile(String pServerName, String pAddress, String pDomain, String pUserName, 
						String pPassword, boolean pFTPMode, int pPortNumber, String pRemoteDirectory, boolean pPassive) {
		if (mServers != null) {
			mServers.add(pServerName, pAddress, pDomain, pUserName, pPassword, 
					pFTPMode, pPortNumber, pRemoteDirectory, pPassive);
		}
		// Each add rewrites the whole file at once.
		save();
	}
	
	public static void removeProfile(int pPosition) {
		if (mServers != null) {
			mServers.remove(pPosition);
		}
		save();
	}
	
	/**
	 * Does not trigger load(), so before load() this reads the empty starting list.
	 */
	public static ServerProfile getProfile(int pPosition) {
		return ((mServers != null) ? mServers.get(pPosition) : null);
	}
	
	public static List<NtlmPasswordAuthentication> getLANUserNamesAndPasswords() {
		if (isLoaded() == false) {
			load();
		}
		// A null list yields a new empty LinkedList rather than null.
		return ((mServers != null) ? mServers.getLANUserNamesAndPasswords() : new LinkedList<NtlmPasswordAuthentication>());
	}

	public static List<NtlmPasswordAuthentication> getFTPUserNamesAndPasswords() {
		if (isLoaded() == false) {
			load();
		}
		return ((mServers != null) ? mServers.getFTPUserNamesAndPasswords() : new LinkedList<NtlmPasswordAuthentication>());
	}
	
	public static String[] getProfileArray() {
		return ((mServers != null) ? mServers.getProfileArray() : new String[0]);
	}
	
	/**
	 * Unlike getProfileArray, this returns null when there is no list, so callers must check.
	 */
	public static ServerProfile[] getProfiles() {
		return ((mServers != null) ? mServers.getProfiles() : null);
	}
	
	/**
	 * Unlike addProfile and removeProfile, this does not call save(); the change stays in memory
	 * until the next save().
	 */
	public static void updateProfile(int pPosition, String pServerName, String pAddress, String pDomain, String pUserName, 
			String pPassword, boolean pFTPMode, int pPortNumber, String pRemoteDirectory, boolean pPassive) {
		if (mServers != null) {
			mServers.update(pPosition, pServerName, pAddress, pDomain, pUserName, 
					pPassword, pFTPMode, pPortNumber, pRemoteDirectory, pPassive);
		}
	}
}
