// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// One entry of a directory listing.
package it.sauronsoftware.ftp4j;

import java.util.Date;

public class FTPFile {

	public static final int TYPE_FILE = 0;

	public static final int TYPE_DIRECTORY = 1;

	public static final int TYPE_LINK = 2;

	private String name;

	private int type;

	private long size;

	private Date modifiedDate;

	/**
	 * Unlike ftp4j, this stub offers no getLink, so a link's target is lost.
	 */
	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		name = file.getName();
		if (file.isDirectory()) {
			type = TYPE_DIRECTORY;
		} else if (file.isSymbolicLink()) {
			type = TYPE_LINK;
		} else {
			type = TYPE_FILE;
		}
		size = file.getSize();
		modifiedDate = file.getTimestamp() != null ? file.getTimestamp().getTime() : null;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getSize() {
		return size;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}
}
