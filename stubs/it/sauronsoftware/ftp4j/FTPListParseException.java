// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// A directory listing could not be parsed.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {

	public FTPListParseException() {
	}
}
