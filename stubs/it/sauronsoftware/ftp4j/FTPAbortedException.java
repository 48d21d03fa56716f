// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// A data transfer was stopped by abortCurrentDataTransfer().
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

	public FTPAbortedException() {
	}
}
