// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// Holds the timeouts (in seconds) the client uses for the sockets it opens.
package it.sauronsoftware.ftp4j;

public class FTPConnector {

	int connectionTimeout = 10;

	int readTimeout = 10;

	/**
	 * Only the read timeout can be set in this stub; ftp4j also offers setConnectionTimeout and
	 * setCloseTimeout.
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
