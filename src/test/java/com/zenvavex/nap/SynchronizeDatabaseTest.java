/*
 * Stores an FTP-mode profile carrying two errors and a second profile, then checks that the FTP
 * query returns only the first with its directory and both errors, that the LAN query returns the
 * other, and that a deleted profile is no longer found by its id.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeDatabaseTest {

	@Test
	public void ftpProfileIsKeptApartFromLanOnesWithItsErrors() {
		SynchronizeDatabase db = new SynchronizeDatabase(RuntimeEnvironment.getApplication());
		db.open();
		SyncProfile ftp = new SyncProfile();
		ftp.mSyncName = "music";
		ftp.mFTPMode = true;
		ftp.mRemoteDirectory = "/songs";
		ftp.AddError("first");
		ftp.AddError("second");
		db.AddProfile(ftp);
		SyncProfile lan = new SyncProfile();
		lan.mSyncName = "share";
		// mFTPMode is left unset here, so this profile is expected under the LAN query.
		db.AddProfile(lan);

		SyncProfile[] found = db.GetFTPProfiles();
		assertEquals(1, found.length);
		assertEquals("/songs", found[0].mRemoteDirectory);
		assertEquals(2, found[0].mErrors.size());
		assertEquals("share", db.GetLANProfiles()[0].mSyncName);
		// Deletes by the id of the stored copy that GetFTPProfiles read back.
		db.DeleteProfile(found[0].mSyncID);
		assertNull(db.GetFTPProfile(found[0].mSyncID));
		db.close();
	}
}
