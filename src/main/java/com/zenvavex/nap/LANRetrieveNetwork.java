package com.zenvavex.nap;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

// Class: LANRetrieveNetwork
//   Launched in it's own thread. Continuously listens for any network requests
// sent from the GUI and preforms the required file queries. Response is thrown back to the
// GUI (if the GUI handler is still set)
//
public class LANRetrieveNetwork extends Thread
{
	// DEFAULT_FILTER - Default state of file filtering (true: on, false: off).
	public static final boolean DEFAULT_FILTER = false;

	// mKeepRunning - Controls if the thread will keep looping. Set to false by unload and
	//   back to true by reload.
	private volatile boolean mKeepRunning = true;

	// mGUIHandler - The GUI's handler. Used to trigger preconfigured UI updates within the GUI
	//   thread (called through the main GUI Loop).
	private Handler mGUIHandler = null;

	// mFailedToAccessSite - The last address which failed with an authentication error.
	//   A repeated failure on the same address is reported to the GUI as a repeat.
	private volatile String mFailedToAccessSite = FAILURE_TO_LOAD_EMPTY;

	// FAILURE_TO_LOAD_EMPTY - Default value for mFailedToAccessSite
	private static String FAILURE_TO_LOAD_EMPTY = "";

	// mLock - Used to syncronize access to common (public) values used by both the GUI and
	//   and the worker thread.
	private Lock mLock = new ReentrantLock();

	// mLockHandler - Used to specifical lock access to the stored handler to ensure propper
	//   memory transactions. Used by both the GUI and the worker thread.
	private Lock mLockHandler = new ReentrantLock();

	// mAddress - Used to queue up address requests from the GUI. Enables the GUI
	//   to add a request without any worry that it might be processed just then by the run
	//   method.
	private List<String> mAddress = new LinkedList<String>();

	// mFilter - see DEFAULT_FILTER.
	private boolean mFilter = DEFAULT_FILTER;

	// mWillSleep - True if the worker thread found the request queue empty and will next
	//   pause for the sleep period unless woken.
	private volatile boolean mWillSleep = false;

	// null Constructor
	// The handler will most likely not have been created at this point in time.
	// Call setupHandler to configure the handler once available
	public LANRetrieveNetwork()
	{
	}

	// Overloader Constructor
	// Provides a single call to configure the handle at the time of creation
	public LANRetrieveNetwork(Handler pHandler)
	{
		// Lock The Handler To Support Multi-Threaded Access
		this.mLockHandler.lock();
		try
		{
			// Store The Handler For Later Access
			this.mGUIHandler = pHandler;

		} finally {
			// Unlock The Handler To Enable Future Access
			this.mLockHandler.unlock();
		}
	}

	// unload - GUI Call
	// Call to pause the object. Resets the mKeepRunning variable to false. Call reload
	// to later enable the thread.
	public void unload()
	{
		// Cleared before taking the lock so the run loop stops after its current pass; a sleeping
		// worker still finishes its sleep before seeing it.
		this.mKeepRunning = false;


		// The queue and sleep flag are cleared under mLock, but the handler is nulled under mLock
		// rather than mLockHandler, so a worker inside a handler block can still send one message
		// after this returns.
		this.mLock.lock();
		try
		{
			this.mWillSleep = false;
			this.mAddress.clear();
			this.mGUIHandler = null;

		} finally {
			this.mLock.unlock();
		}
	}

	// reload - GUI Call
	// Enables the thread should it have been paused by a previous call to unload
	public void reload()
	{
		// Only sets the flag; if run() has already returned, the loop is not restarted because a
		// Thread cannot be started twice.
		this.mKeepRunning = true;
	}

	// getFilter - GUI Call
	// Returns if the filter is turned on/off
	public boolean getFilter()
	{
		this.mLock.lock();
		try
		{
			return this.mFilter;

		} finally {
			this.mLock.unlock();
		}
	}

	// setFilter - GUI Call
	// Sets the state of the file filter (true: on, false: off)
	public void setFilter(boolean pFilter)
	{
		this.mLock.lock();
		try
		{
			this.mFilter = pFilter;

		} finally {
			this.mLock.unlock();
		}
	}

	// getWillSleep - GUI Call
	// Returns if the thread will sleep once it has finished processing a block of requests.
	// only updated every time the loop has processed and checks for a new (absent) request.
	public boolean getWillSleep()
	{
		this.mLock.lock();
		try
		{
			return this.mWillSleep;

		} finally {
			this.mLock.unlock();
		}
	}

	// addAddress - GUI Call
	// Triggers the addition of the address to the queue. It might be acted upon right away
	//   if the thread had just left the sleep state or at anytime thereforth until the thread goes
	//   back to sleep.
	// * No Null/Empty Checks Performed *
	public void addAddress(String pAddress)
	{
		this.mLock.lock();
		try
		{
			this.mAddress.add(pAddress);

		} finally {
			this.mLock.unlock();
		}
	}

	// setupHandler - GUI Call
	// Stores the handler for use when the worker thread needs provide an update of their current
	//   or an error status.
	public void setupHandler(Handler pHandler)
	{
		// Lock The Handler To Support Multi-Threaded Access
		this.mLockHandler.lock();
		try
		{
			// Store The Handler For Later Access
			this.mGUIHandler = pHandler;

		} finally {
			// Unlock The Handler To Enable Future Access
			this.mLockHandler.unlock();
		}
	}

	// getHandler - GUI Call
	// Returns the handler if configured
	public Handler getHandler()
	{
		// Read without mLockHandler, so the value seen here may lag a concurrent setupHandler or
		// unload.
		return this.mGUIHandler;
	}

	// countCharInstances - GUI Call
	// Counts the amount of times a given character appears within a string
	// (the search starts after the first character).
	public int countCharInstances(String pHaystack, char pNeddle)
	{
		int nLastIndex = 0;
		int nCount = 0;

		// Count The Number Of Matches In The String
		while (nLastIndex != -1)
		{
			// Search For The Character In The Defined String.
			nLastIndex = pHaystack.indexOf(pNeddle, nLastIndex + 1);

			if (nLastIndex != -1 )
			{
				// Detected A Match. Increment The Counter
				nCount++;
			}
		}

		return nCount;
	}

	// doRemoteFiles
	// pAddress - Defines the smb URL which will be queried.
	// pTriedAnonymousLoginOnce - True if the query is to be made with an anonymous login.
	// Queries the defined network path and return it's files/folders to the GUI.
	private void doRemoteFiles(String pAddress, boolean pTriedAnonymousLoginOnce)
	{
		// With no network, only an error is sent; the busy indicator is never shown, so no hide
		// message is needed.
		if (NAPActivity.isNetworkAvailable() == false)
		{
			// [Lock] ---------------------------------------------------------------------------
			// Lock The Handler To Support Multi-Threaded Access
			this.mLockHandler.lock();
			try
			{
			    // Update The GUI
			    if (this.mGUIHandler != null)
			    {
				    Message newMessage = this.mGUIHandler.obtainMessage();
				    newMessage.obj = "No Network Connection Available.";
				    newMessage.what = 35217;
				    this.mGUIHandler.sendMessage(newMessage);
				}

			} finally {
				// Unlock The Handler To Enable Future Access
				this.mLockHandler.unlock();
			}
			// [/Lock] --------------------------------------------------------------------------

			return;
		}

		try
		{
			// [Lock] -------------------------------------------------------------------------------
			// Lock The Handler To Support Multi-Threaded Access
			this.mLockHandler.lock();
			try
			{
			    // Update The GUI
			    if (this.mGUIHandler != null)
			    {
				    Message newMessage = this.mGUIHandler.obtainMessage();
				    // true shows the network busy indicator; every failure path below sends the
				    // matching false through hideNetworkBusy.
				    newMessage.obj = true;
				    newMessage.what = 35220;
				    this.mGUIHandler.sendMessage(newMessage);
				}

			} finally {
				// Unlock The Handler To Enable Future Access
				this.mLockHandler.unlock();
			}
			// [/Lock] ------------------------------------------------------------------------------

			// Update Request Read And Connection Timeouts To A Strict Level
			Config.setProperty("jcifs.smb.client.soTimeout", "12000");        // Socket Timeout
			Config.setProperty("jcifs.smb.client.responseTimeout", "12000");  // Response Timeout

			// Fetch The File
			SmbFile f;
			if (pTriedAnonymousLoginOnce == true)
			{
				// Retry Using An Anonymous Login (No Username Or Password).
			    f = new SmbFile(pAddress, NtlmPasswordAuthentication.ANONYMOUS);
			} else {
			    // The first attempt uses the stored credentials; the anonymous retry comes from
			    // the SmbAuthException handler.
			    f = new SmbFile(pAddress, RemoteNetworkService.lanGetLoginDetails());
			}

			// Fetch All Folders And Applicable File Types For The Given Path.
			// Errors Are Ignored For The Root Address
			SmbFile[] arrFiles = null;
			try
			{
			    // mFilter is read without mLock, so a setFilter during a query may or may not
			    // apply to it.
			    if (this.mFilter == true)
			        // Examine Only Folders And Music Files
			        arrFiles = f.listFiles(new RemoteFileFilterSongsDirectories());
			    else
			        // Examine Only Folders
			        arrFiles = f.listFiles(new RemoteFileFilterDirectories());
			} catch (Exception ex) {
				// Listing the bare root can fail when no workgroups are visible; the fixed
				// addresses below are still probed, so arrFiles may stay null here.
				if (pAddress.equalsIgnoreCase("smb://") == true)
				{
					// Failed To Fetch The Root Address. Continue With The Default Devices
				} else {
					// Rethrow The Exception
					throw ex;
				}
			}

	        // Determine If The Path Is A Workgroup
	        boolean nAccessGlobal = false;
	        // Reported to the GUI with the listing so it can treat a workgroup differently from a
	        // share or folder.
	        if (f.getType() == SmbFile.TYPE_WORKGROUP)
	        	nAccessGlobal = true;


	        // - Local Network Special Scenario -
	        // If We Are Querying The Entry Folder, Also Query Common Default
	        // Router Addresses And Add Any Reachable Devices To The List.
	        if (pAddress.equalsIgnoreCase("smb://") == true)
	        {
	        	// Each address is probed with 3 second timeouts, so an empty root can take several
	        	// seconds per unreachable address. The system property nap.lan.probe (addresses
	        	// split by commas) replaces the default addresses, e.g. with 127.0.0.1.
	        	final String[] arrStandardIP =
	        	System.getProperty("nap.lan.probe", "192.168.1.1,192.168.1.2,10.0.1.1").split(",");

	        	// Construct A List Of Found SMB Devices
	        	List<SmbFile> lstFoundDevices = new LinkedList<SmbFile>();

	    		for (int x = 0; x < arrStandardIP.length; x++)
	    		{
	    			try
	    			{
			        	// Reduce The Read Wait Time & Connection Timeout
	    				SmbFile f_Local;
			        	if (pTriedAnonymousLoginOnce == true)
			        		f_Local = new SmbFile("smb://" + arrStandardIP[x], NtlmPasswordAuthentication.ANONYMOUS);
			        	else
			        		f_Local = new SmbFile("smb://" + arrStandardIP[x], RemoteNetworkService.lanGetLoginDetails());
			        	f_Local.setReadTimeout(3000);
			        	f_Local.setConnectTimeout(3000);

		        		// Keep Only Reachable Servers Or Workgroups
		        		SmbFile[] arrFiles_Device = f_Local.listFiles(new RemoteFileFilterSongsDirectories());
		        		// Only servers and workgroups are added; a probe that throws is skipped,
		        		// so the list holds only responding devices.
		        		if (arrFiles_Device != null && (f_Local.getType() == SmbFile.TYPE_SERVER
		        				|| f_Local.getType() == SmbFile.TYPE_WORKGROUP))
		        		{
		        			lstFoundDevices.add(f_Local);
		        		}

	    			} catch (Exception ex) {
	    				/* Silence The Exception, We're Hitting Network Devices That May Not Exist */
	    			}
	    		}

	    		// Merge The Master List With Newly Found Devices?
	    		if (lstFoundDevices.size() != 0)
	    		{
	    			SmbFile[] arrNewFiles;
	    			if (arrFiles != null)
	    			{
	    				// Sized for both lists; arrFiles being null is allowed because the root
	    				// listing errors were ignored.
	    				arrNewFiles = new SmbFile[arrFiles.length + lstFoundDevices.size()];
	    			} else {
	    				arrNewFiles = new SmbFile[lstFoundDevices.size()];
	    			}

	    			// Copy Over The Master List
	    			int NewArrIndex = 0;
	    			if (arrFiles != null)
	    			{
		    			for (;NewArrIndex < arrFiles.length; NewArrIndex++)
		    			{
		    				arrNewFiles[NewArrIndex] = arrFiles[NewArrIndex];
		    			}
	    			}

	    			// Merge Over The Found IP Devices
	    			for (int x = 0; NewArrIndex < arrNewFiles.length && x < lstFoundDevices.size(); x++, NewArrIndex++)
	    			{
	    				arrNewFiles[NewArrIndex] = lstFoundDevices.get(x);
	    			}

	    			// Use The Merged List
	    			arrFiles = arrNewFiles;
	    		}
	        }


	        // Sort The Array of Files Into Alphabetical Order For Display
	        SmbFile[] arrSortedFiles = null;
	        if (arrFiles != null)
	        {
		        // Exchange sort comparing every pair with either order; after both loops names are
		        // ascending, ignoring case. The cost is quadratic.
		        for (int i = 0; i < arrFiles.length; i++)
		        {
		        	for (int x = 0; x < arrFiles.length; x++)
		        	{
		        		if (x != i &&
		        			arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
		        		{
		        			// Swap Locations
		        			SmbFile smbTemp = arrFiles[i];
		        			arrFiles[i] = arrFiles[x];
		        			arrFiles[x] = smbTemp;
		        		}
		        	}
		        }

		        // Sort Value Into The Sorted Array
		        int SortedArrayPos = 0;
		        // Same length as arrFiles, and every entry is placed by one of the two passes
		        // below, so no slot stays null.
		        SmbFile[] arrSorted = new SmbFile[arrFiles.length];

		        // Sort Folders First
		        for (int x = 0; x < arrFiles.length; x++)
		        {
		        	// isDirectory may query the server for each entry; a network failure here goes
		        	// to the SmbException handler.
		        	if (arrFiles[x].isDirectory() == true)
		        	{
		        		arrSorted[SortedArrayPos] = arrFiles[x];
		        		SortedArrayPos++;
		        	}
		        }

		        // Sort The Files
		        for (int x = 0; x < arrFiles.length; x++)
		        {
		        	if (arrFiles[x].isDirectory() == false)
		        	{
		        		arrSorted[SortedArrayPos] = arrFiles[x];
		        		SortedArrayPos++;
		        	}
		        }

		        arrSortedFiles = arrSorted;
	        }

			// [Lock] -------------------------------------------------------------------------------
			// Send The Details Back To The UI
			// Lock The Handler To Support Multi-Threaded Access
			this.mLockHandler.lock();
			try
			{
			    // Update The GUI
			    if (this.mGUIHandler != null)
			    {
				    Message newMessage = this.mGUIHandler.obtainMessage();
				    // arrSortedFiles is null when nothing was listed and no device was found; the
				    // receiver must accept null.
				    newMessage.obj = new RemoteFilesUpdateHolder(pAddress, arrSortedFiles, nAccessGlobal);
				    // The busy indicator is not hidden on success; the GUI is expected to hide it
				    // when this message arrives.
				    newMessage.what = 35218;
				    this.mGUIHandler.sendMessage(newMessage);
				}

			} finally {
				// Unlock The Handler To Enable Future Access
				this.mLockHandler.unlock();
			}
			// [/Lock] ------------------------------------------------------------------------------

		} catch (MalformedURLException ex)
		{
	        // [Lock] -------------------------------------------------------------------------------
	        // Lock The Handler To Support Multi-Threaded Access
	        this.mLockHandler.lock();
	        try
	        {
                // Update The GUI
                // Outputs The URL Error Message To The User
                if (this.mGUIHandler != null)
                {
                    Message newMessage = this.mGUIHandler.obtainMessage();
                    newMessage.obj = "Invalid Network Address.";
                    newMessage.what = 35217;
                    this.mGUIHandler.sendMessage(newMessage);
                }
	        } finally {
                // Unlock The Handler To Enable Future Access
            	this.mLockHandler.unlock();
	        }
	        // [/Lock] ------------------------------------------------------------------------------

            this.hideNetworkBusy();

		} catch (SmbAuthException ex)
		{
			// When Raised On A Short Path Attempt To Connect Using An Anonymous Connection.
			// Otherwise Report The Error To The GUI.
			if (pTriedAnonymousLoginOnce == false &&
				(pAddress == "" ||
				pAddress == "smb://" ||
				this.countCharInstances(pAddress, '/') <= 3))
			{
				// Perform A Single Retry With An Anonymous Login
				Log.i("NAP", "Network Retrying with Anonymous Login...");
				// Passing true stops further recursion, because the retry's own auth failure falls
				// to the else branch.
				this.doRemoteFiles(pAddress, true);

			} else {
				// A Failure On A New Address Is Sent As A Prompt, A Repeated Failure
				// On The Same Address Is Sent As A Repeat.
				if (this.mFailedToAccessSite == null || this.mFailedToAccessSite.equals(pAddress) == false)
				{
					this.mFailedToAccessSite = pAddress;

	                // [Lock] -------------------------------------------------------------------------
	                // Lock The Handler To Support Multi-Threaded Access
	                this.mLockHandler.lock();
	                try
	                {
	                    // Update The GUI
	                    if (this.mGUIHandler != null)
	                    {
		                    Message newMessage = this.mGUIHandler.obtainMessage();
		                    newMessage.obj = ex.getMessage();
		                    newMessage.what = 35219;
		                    this.mGUIHandler.sendMessage(newMessage);
		                }
	                } finally {
	                    // Unlock The Handler To Enable Future Access
	                	this.mLockHandler.unlock();
	                }
	                // [/Lock] ------------------------------------------------------------------------

				} else {
					// Multiple attempts have been made to access the same location and all of them
					//   have come up with the same problem.
	                // [Lock] -------------------------------------------------------------------------
	                // Lock The Handler To Support Multi-Threaded Access
	                this.mLockHandler.lock();
	                try
	                {
	                    // Update The GUI
	                    if (this.mGUIHandler != null)
	                    {
		                    Message newMessage = this.mGUIHandler.obtainMessage();
		                    newMessage.obj = ex.getMessage();
		                    newMessage.what = 36884;
		                    this.mGUIHandler.sendMessage(newMessage);
		                }
	                } finally {
	                	// Unlock The Handler To Enable Future Access
	                	this.mLockHandler.unlock();
	                }
	                // [/Lock] ------------------------------------------------------------------------
				}

				this.hideNetworkBusy();
            }

		} catch (SmbException ex)
		{
			// Raised in response to a non existant folder or another network error.
	        // [Lock] -------------------------------------------------------------------------------
			// Lock The Handler To Support Multi-Threaded Access
			this.mLockHandler.lock();
			try
			{
			    // Update The GUI
			    if (this.mGUIHandler != null)
			    {
				    Message newMessage = this.mGUIHandler.obtainMessage();
				    // Exact class match, so a subclass of UnknownHostException gets the plain
				    // message.
				    if (ex.getRootCause() != null &&
				    	ex.getRootCause().getClass() == UnknownHostException.class)
				    {
				    	// The Host Could Not Be Resolved
					    newMessage.obj = "Unknown Host Address: " + ex.getMessage();
				    } else {
					    newMessage.obj = ex.getMessage();
				    }
				    newMessage.what = 35217;
				    this.mGUIHandler.sendMessage(newMessage);
				}

			} finally {
				// Unlock The Handler To Enable Future Access
				this.mLockHandler.unlock();
			}
            // [/Lock] ------------------------------------------------------------------------------

            this.hideNetworkBusy();

		} catch (Exception ex)
		{
	        // [Lock] -------------------------------------------------------------------------------
			// Lock The Handler To Support Multi-Threaded Access
			this.mLockHandler.lock();
			try
			{
			    // Update The GUI
			    if (this.mGUIHandler != null)
			    {
				    Message newMessage = this.mGUIHandler.obtainMessage();
				    // The exception object itself is sent, unlike the other error paths, which
				    // send strings.
				    newMessage.obj = ex;
				    newMessage.what = 35216;
				    this.mGUIHandler.sendMessage(newMessage);
				}

			} finally {
				// Unlock The Handler To Enable Future Access
				this.mLockHandler.unlock();
			}
            // [/Lock] ------------------------------------------------------------------------------

            this.hideNetworkBusy();
		}
	}

	// hideNetworkBusy
	// Updates the GUI thread to hide the network busy icon
    private void hideNetworkBusy()
    {
        // [Lock] -------------------------------------------------------------------------------
        // Lock The Handler To Support Multi-Threaded Access
        this.mLockHandler.lock();
        try
        {
            // Update The GUI
            if (this.mGUIHandler != null)
            {
	            Message newMessage = this.mGUIHandler.obtainMessage();
	            newMessage.obj = false;
	            newMessage.what = 35220;
	            this.mGUIHandler.sendMessage(newMessage);
	        }

        } finally {
            // Unlock The Handler To Enable Future Access
            this.mLockHandler.unlock();
        }
        // [/Lock] ------------------------------------------------------------------------------
    }

	// run
	// Main worker thread. Continusly runs and listens for updates from the GUI thread via
	// a reference to this object.
	@Override
	public void run()
	{
		// Checked once per pass, so after unload the thread may still sleep up to 60 seconds
		// before leaving.
		while (this.mKeepRunning == true)
		{
			try
			{
				// [Lock] -------------------------------------------------------------------
				String address = "";
				boolean hasAddress = false;

		        // Lock The Queue To Support Multi-Threaded Access
		        this.mLock.lock();
		        try
		        {
		        	if (this.mAddress.size() != 0)
		        	{
		        		hasAddress = true;
		        		// FIFO: the oldest request is taken first, and only one is handled per
		        		// pass.
		        		address = this.mAddress.get(0);
		        		this.mAddress.remove(0);
		        	}

		        } finally {
		        	// Unlock The Queue To Enable Future Access
		        	this.mLock.unlock();
		        }
		        // [/Lock] ------------------------------------------------------------------

		        if (hasAddress == true)
		        {
					// Process The GUI Call
					this.doRemoteFiles(address, false);
		        }

		        // [Lock] -------------------------------------------------------------------
		        // Lock The Queue To Support Multi-Threaded Access
		        this.mLock.lock();
		        try
		        {
		        	// Sleep is decided under the lock, but an address added just after this still
		        	// waits for the sleep unless the thread is interrupted.
		        	this.mWillSleep = (this.mAddress.size() == 0);

		        } finally {
		        	// Unlock The Queue To Enable Future Access
		        	this.mLock.unlock();
		        }
		        // [/Lock] ------------------------------------------------------------------

		        if (this.mWillSleep == true)
		        {
					// Set The Thread To Sleep For A Minute
					Thread.sleep(60000);
			    }

		        // Wakey Wakey
		        // [Lock] -------------------------------------------------------------------
		        // Lock The State To Support Multi-Threaded Access
		        this.mLock.lock();
		        try
		        {
		        	// Reset after waking so getWillSleep does not report a sleep that has ended.
		        	this.mWillSleep = false;

		        } finally {
		        	// Unlock The State To Enable Future Access
		        	this.mLock.unlock();
		        }
		        // [/Lock] ------------------------------------------------------------------

			} catch (InterruptedException ex)
			{
				// Woken Early By An Interrupt. Clear The Interrupted State.
				this.interrupted();

				// [Lock] -------------------------------------------------------------------
				// Lock The State To Support Multi-Threaded Access
				this.mLock.lock();
				try
				{
					// Ensure State Is Set
					this.mWillSleep = false;

				} finally {
					// Unlock The State To Enable Future Access
					this.mLock.unlock();
				}
				// [/Lock] ------------------------------------------------------------------

			} catch (Exception ex)
			{
				// Ensure The Worker Is Not Marked As Sleeping
				// [Lock] -------------------------------------------------------------------
				// Lock The State To Support Multi-Threaded Access
				this.mLock.lock();
				try
				{
					// Ensure State Is Set
					this.mWillSleep = false;

				} finally {
					// Unlock The State To Enable Future Access
					this.mLock.unlock();
				}
				// [/Lock] ------------------------------------------------------------------

				// Unhandled Exception... send the error message back to the GUI thread
				// Ensure there is a string to output
				String strTemp = ex.getMessage();
				if (strTemp == null)
				{
					// getMessage can return null; the GUI is always given a non-null string.
					strTemp = "LAN retrievable failed after encountering an unknown error.";
				}

		        // [Lock] -------------------------------------------------------------------
		        // Lock The Handler To Support Multi-Threaded Access
		        this.mLockHandler.lock();
		        try
		        {
		            // Update The GUI
		            if (this.mGUIHandler != null)
		            {
			            Message newMessage = this.mGUIHandler.obtainMessage();
			            newMessage.obj = strTemp;
			            newMessage.what = 35217;
			            this.mGUIHandler.sendMessage(newMessage);
			        }

		        } finally {
		            // Unlock The Handler To Enable Future Access
		        	this.mLockHandler.unlock();
		        }
		        // [/Lock] ------------------------------------------------------------------
			}
		}
	}
}
