package com.zenvavex.nap;

import android.util.Log;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;

/**
 * Thread that accepts connections on SERVER_PORT and starts one request handler thread per
 * connection.
 */
public class ChromecastWebServer extends Thread 
{
	// Data Members
	public static final int SERVER_PORT = 2100;
	/**
	 * Read timeout in milliseconds set on every accepted socket, so an idle client blocks its
	 * handler for at most 20 seconds.
	 */
	public static final int TIMEOUT = 20000;
	public static final String SERVER_NAME = "NAP Chromecast Server v1.0";
	/**
	 * Volatile because uninitialize is called from another thread while run loops on this flag.
	 */
	private volatile boolean mKeepRunningServer;
	private volatile LinkedList<ChromecastWebServerRequestHandler> mHandlerThreads;
	private ServerSocket mServerSocket;
	private Object mSocketThreadLock;
	
	public ChromecastWebServer()
	{
		mKeepRunningServer = true;
		mHandlerThreads = new LinkedList<ChromecastWebServerRequestHandler>();
		mServerSocket = null;
		mSocketThreadLock = new Object();
	}
	
	public void initialize()
	{
		mKeepRunningServer = true;
	}
	
	/**
	 * Clears the flag first, then closes the socket so the blocked accept in run throws and the
	 * loop sees the flag false and exits.
	 */
	public void uninitialize()
	{
		mKeepRunningServer = false;
		
		// Closes the socket, which will cause run() to end
		synchronized(mSocketThreadLock)
		{
			try
			{
			if( mServerSocket != null &&
					mServerSocket.isBound() &&
					!mServerSocket.isClosed() )
				mServerSocket.close();
			}
			catch(SocketException ex)
			{
				// Ignore
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: ChromecastWebServer - uninitialize");
			}
			mServerSocket = null;
		}
		
		// Kill all handler threads
		removeAllHandlerThreads();
	}
	
	/**
	 * Reflects only the run flag, not whether the socket is open; use isListening for that.
	 */
	public boolean isInitialized()
	{
		return mKeepRunningServer;
	}
	
	public boolean isListening()
	{
		boolean retVal = false;
		
		synchronized(mSocketThreadLock)
		{
			try
			{
				if(mServerSocket != null &&
						mServerSocket.isBound() &&
						!mServerSocket.isClosed() )
					retVal = true;
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: ChromecastWebServer - isListening");
			}
		}
		
		return retVal;
	}
	
	/**
	 * Called both from uninitialize and from run's finally block, so it must stay safe to run
	 * twice on an emptied list.
	 */
	private void removeAllHandlerThreads()
	{
		synchronized(mSocketThreadLock)
		{
			for(int i = 0; i < mHandlerThreads.size(); i++)
			{
				try
				{
					ChromecastWebServerRequestHandler currentThread = mHandlerThreads.get(i);
					if(currentThread != null && currentThread.isAlive())
					{
						currentThread.uninitialize();
						currentThread.interrupt();
					}
				}
				catch(Exception ex)
				{
					Log.i("NAP", ex.getMessage() + "Source: ChromecastWebServer -  Kill Handler Threads");
				}
			}
			mHandlerThreads.clear();
		}
	}
	
	private void cleanupDeadHandlerThreads()
	{
		synchronized(mSocketThreadLock)
		{
			for(int i = 0; i < mHandlerThreads.size(); i++)
			{
				try
				{
					ChromecastWebServerRequestHandler currentThread = mHandlerThreads.get(i);
					// Stepping i back after removal keeps the next element from being skipped,
					// since the list shifts left.
					if(currentThread != null && (!currentThread.isAlive() || !currentThread.isRunning()))
					{
						mHandlerThreads.remove(i);
						i--;
					}
				}
				catch(Exception ex)
				{
					Log.i("NAP", ex.getMessage() + "Source: ChromecastWebServer -  cleanupDeadHandlerThreads");
					mHandlerThreads.remove(i);
					i--;
				}
			}
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			// Open the server socket
			synchronized(mSocketThreadLock)
			{
				// Only this thread creates the socket; if uninitialize ran first, the flag is
				// already false and the loop never starts, with finally closing the socket.
				mServerSocket = new ServerSocket(SERVER_PORT);
			}

			// Listen for connections, and kill it when we're done
			while(mKeepRunningServer)
			{
				try
				{
					/*
					 * Wait for client connection. The method below
					 * will block as long as it is running, so 
					 * that is why it's on another thread.
					 */
					Socket newConnection =  mServerSocket.accept();
					
					/*
					 * We have an successful incoming connection.
					 * Start a thread to handle it.
					 */
					if(mKeepRunningServer)
					{
						// Set the connection timeout
						if(newConnection != null)
							newConnection.setSoTimeout(TIMEOUT);
						
						// Start the connection handler thread
						ChromecastWebServerRequestHandler newHandler = 
								new ChromecastWebServerRequestHandler(newConnection);
						// The handler is started before being listed, so a handler that ends at
						// once is still added and later removed by cleanup.
						newHandler.start();
						
						// Add to the handler thread list
						synchronized(mSocketThreadLock)
						{
							mHandlerThreads.add(newHandler);
						}
					}
					
					/*
					 * Clean up: remove any thread references that
					 * are no longer running, because they died.
					 */
					cleanupDeadHandlerThreads();
				}
				catch(Exception ex)
				{
					/*
					 * Somewhere in the loop, caused by something unexpected
					 * like a null pointer, or maybe the socket was closed
					 */
					if(mKeepRunningServer)
						Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast Web Server - Run");
					else
						Log.e("NAP", ex.getMessage() + " Source: Chromecast Web Server - Run");
				}
			}
		}
		catch(Exception ex)
		{
			/*
			 * We failed to set up the socket, so the thread ends.
			 * Warn the user if the server is still meant to run.
			 */
			if(mKeepRunningServer)
				Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast Web Server - Run");
			else
				Log.e("NAP", ex.getMessage() + " Source: Chromecast Web Server - Run");
		}
		finally
		{
			// Close the socket
			try
			{
				synchronized(mSocketThreadLock)
				{
					if(mServerSocket != null &&
							mServerSocket.isBound() &&
							!mServerSocket.isClosed() )
						mServerSocket.close();
				}
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + "Source: Chromecast Web Server - Server Socket Closed");
			}
			
			// Kill all handler threads
			removeAllHandlerThreads();
			
			// Just in case it wasn't cleaned up already
			mKeepRunningServer = false;
		}
	}
}
