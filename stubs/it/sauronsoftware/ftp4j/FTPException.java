// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// A reply from the server that reports a failure: its code and its text.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	private final int code;

	private final String message;

	public FTPException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return getClass().getName() + " [code=" + code + ", message= " + message + "]";
	}
}
