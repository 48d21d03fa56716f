/*
 * Holds the saved server profiles as a serializable in-memory list, each profile either LAN or FTP
 * according to its mFTPMode flag. Position-based methods check bounds and ignore the call or
 * return null when the index is out of range. The credential helpers wrap each profile's domain,
 * user name and password in jcifs NtlmPasswordAuthentication objects, split by mode, and
 * getProfileArray builds display labels prefixed with the profile type.
 */
package com.zenvavex.nap;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

public class ServerProfileList implements Serializable {

	/**
	 * A fixed serial id keeps the serialized form stable for as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 1129982848L;

	/**
	 * Kept in insertion order; indexes used by get, update and remove are positions here, so
	 * removing index 0 moves the former index 1 to 0.
	 */
	public List<ServerProfile> mServerProfiles = new LinkedList<ServerProfile>();

	public void clear() {
		mServerProfiles.clear();
	}

	public void add(
			String pServerName,
			String pAddress,
			String pDomain,
			String pUserName,
			String pPassword,
			boolean pFTPMode,
			int pPortNumber,
			String pRemoteDirectory,
			boolean pPassive) {
		// A null list turns add into a no-op.
		if (mServerProfiles != null) {
			mServerProfiles.add(new ServerProfile(pServerName, pAddress, pDomain,
					pUserName, pPassword, pFTPMode, pPortNumber, pRemoteDirectory, pPassive));
		}
	}

	public void remove(int pIndex) {
		if ((mServerProfiles != null) && (pIndex >= 0)
				&& (pIndex < mServerProfiles.size())) {
			mServerProfiles.remove(pIndex);
		}
	}

	public ServerProfile get(int pPosition) {
		if ((mServerProfiles != null) && (pPosition >= 0)
				&& (pPosition < mServerProfiles.size())) {
			return mServerProfiles.get(pPosition);
		} else {
			return null;
		}
	}

	/**
	 * Profiles with mFTPMode false count as LAN; for flags false, true, false the result holds two
	 * entries, in list order.
	 */
	public List<NtlmPasswordAuthentication> getLANUserNamesAndPasswords() {
		if (mServerProfiles != null) {
			List<NtlmPasswordAuthentication> result = new LinkedList<NtlmPasswordAuthentication>();
			ServerProfile currentProfile = null;
			for (int i = 0; i < mServerProfiles.size(); i++) {
				currentProfile = mServerProfiles.get(i);

				if (!currentProfile.mFTPMode) {
					result.add(new NtlmPasswordAuthentication(
							currentProfile.mDomain, currentProfile.mUserName,
							currentProfile.getPassword()));
				}
			}
			return result;
		} else {
			return new LinkedList<NtlmPasswordAuthentication>();
		}
	}

	/**
	 * Mirror of the LAN helper for FTP profiles, reusing the NTLM type simply as a holder for
	 * domain, user name and password.
	 */
	public List<NtlmPasswordAuthentication> getFTPUserNamesAndPasswords() {
		if (mServerProfiles != null) {
			List<NtlmPasswordAuthentication> result = new LinkedList<NtlmPasswordAuthentication>();
			ServerProfile currentProfile = null;
			for (int i = 0; i < mServerProfiles.size(); i++) {
				currentProfile = mServerProfiles.get(i);

				if (currentProfile.mFTPMode) {
					result.add(new NtlmPasswordAuthentication(
							currentProfile.mDomain, currentProfile.mUserName,
							currentProfile.getPassword()));
				}
			}
			return result;
		} else {
			return new LinkedList<NtlmPasswordAuthentication>();
		}
	}

	/**
	 * Label i belongs to list position i, so an index chosen from these labels can be passed to
	 * get, update or remove; an FTP profile named Home becomes "FTP - Home".
	 */
	public String[] getProfileArray() {
		if (mServerProfiles != null) {
			String[] result = new String[mServerProfiles.size()];
			for (int i = 0; i < mServerProfiles.size(); i++) {

				if (mServerProfiles.get(i).mFTPMode) {
					result[i] = "FTP - " + mServerProfiles.get(i).mServerName;
				} else {
					result[i] = "LAN - " + mServerProfiles.get(i).mServerName;
				}
			}
			return result;
		} else {
			return new String[0];
		}
	}

	/**
	 * Unlike the other helpers this returns null rather than an empty result when the list is
	 * null; the array holds the same profile objects as the list.
	 */
	public ServerProfile[] getProfiles() {
		if (mServerProfiles != null) {
			ServerProfile[] result = new ServerProfile[mServerProfiles.size()];
			for (int i = 0; i < mServerProfiles.size(); i++) {
				result[i] = mServerProfiles.get(i);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Changes the profile at that position in place; an out-of-range position is silently ignored.
	 */
	public void update(
			int pPosition,
			String pServerName,
			String pAddress,
			String pDomain,
			String pUserName,
			String pPassword,
			boolean pFTPMode,
			int pPortNumber,
			String pRemoteDirectory,
			boolean pPassive) {
		if ((mServerProfiles != null) && (pPosition >= 0)
				&& (pPosition < mServerProfiles.size())) {
			ServerProfile current = mServerProfiles.get(pPosition);

			current.mAddress = pAddress;
			current.mServerName = pServerName;
			current.mDomain = pDomain;
			current.mUserName = pUserName;
			current.mFTPMode = pFTPMode;
			current.mPassive = pPassive;

			// A negative port such as -1 is replaced by 21, while 0 and positive values are kept.
			if (pPortNumber >= 0) {
				current.mPortNumber = pPortNumber;
			} else {
				current.mPortNumber = 21;
			}
			current.mRemoteDirectory = pRemoteDirectory;
			// The password goes through setPassword while every other field is assigned directly.
			current.setPassword(pPassword);
		}
	}
}
