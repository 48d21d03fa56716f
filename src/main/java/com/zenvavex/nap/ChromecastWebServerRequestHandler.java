/*
 * Serves one HTTP request per socket on its own thread, sending either the current song's audio
 * file or its album art. run reads the header lines up to the blank line and accepts only GET or
 * HEAD with an HTTP/1.0 or HTTP/1.1 request line, then picks the audio or image branch from the
 * request path. Images are read fully into memory so their length is known before the headers go
 * out. Audio honours If-Modified-Since (304) and a single bytes Range (206). getHTMLHeader builds
 * every status line and header block. The volatile flag lets another thread stop the copy loops,
 * and run clears it when it ends.
 */
package com.zenvavex.nap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class ChromecastWebServerRequestHandler extends Thread {
	
	private final String HEADER_GET = "GET";
	private final String HEADER_HEAD = "HEAD";
	private final String HEADER_HTTP_1 = "HTTP/1.0";
	private final String HEADER_HTTP_1_1 = "HTTP/1.1";
	/**
	 * Header names are matched in upper case because run and processIfModifiedHeader upper-case
	 * each request line before comparing.
	 */
	private final String HEADER_RANGE = "RANGE:";
	private final String HEADER_IF_MODIFIED_SINCE ="IF-MODIFIED-SINCE:";
	private final String HEADER_RANGE_TYPE_BYTES = "BYTES";
	private final int FILE_BUFFER = 4096;
	/**
	 * Sentinel end byte meaning the range runs to the last byte of the file, as in "bytes=500-".
	 */
	private final long RANGE_HEADER_RANGE_END_IS_REST_OF_FILE = -1;
	
	/**
	 * Only the statuses getHTMLHeader can write; any value it does not test by name falls to its
	 * 501 branch.
	 */
	public enum ResponseCodes {
		
		OK_200,
		PARTIAL_CONTENT_206,
		NOT_MODIFIED_304,
		BAD_REQUEST_400,
		FORBIDDEN_403,
		NOT_FOUND_404,
		INTERNAL_SERVER_ERROR_500,
		NOT_IMPLEMENTED_501
	}

	private Socket mConnection = null;
	/**
	 * Written by uninitialize from another thread and read inside run's copy loops, so it is
	 * volatile; run also sets it to false when it finishes, which is what isRunning reports.
	 */
	private volatile boolean mKeepRunningRequest = true;
		
	/**
	 * The socket must not be null; ownership passes to this handler, which closes it at the end of
	 * run.
	 */
	public ChromecastWebServerRequestHandler(Socket pNewConnection) {
		super();
		
		if (pNewConnection == null) {
			throw new NullPointerException("New Web Server Socket can not be null.");
		}
		
		mConnection = pNewConnection;
	}
	
	/**
	 * Only asks run to stop: the copy loops check the flag before each chunk, so at most one more
	 * buffer may be written before it takes effect.
	 */
	public void uninitialize() {
		
		mKeepRunningRequest = false;
	}
	
	public boolean isRunning() {
		
		return mKeepRunningRequest;
	}
	
	/**
	 * Closes the socket only when it is bound and connected, and only logs failures, so run can
	 * call it on every exit path without extra checks.
	 */
	public void closeConnection() {
		
		try {
			if (mConnection != null) {
				if (mConnection.isBound() && mConnection.isConnected()) {
					mConnection.close();
				}
			}
		}
		catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "Source: Closing Chromecast WebServerRequestHandler Network Connection");
		}
	}
	
	/**
	 * Matches the lower-cased suffix in order, and the first match wins; anything unmatched,
	 * including a name with no extension, gets "text/html". For example "Track.MP3" becomes
	 * "track.mp3" and returns "audio/mp3".
	 */
	public static String getMimeType(String pFileType) {
		
		String strTemp = pFileType.toLowerCase(NAPPreferences.LOCALE);
		
		if (strTemp.endsWith(".jpg") || strTemp.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		else if (strTemp.endsWith(".gif")) {
			return "image/gif";
		}
		else if (strTemp.endsWith(".png")) {
			return "image/png";
		}
		else if (strTemp.endsWith(".bmp")) {
			return "image/bmp";
		}
		else if (strTemp.endsWith(".mp3")) {
			return "audio/mp3";
		}
		else if (strTemp.endsWith(".mid")) {
			return "audio/mid";
		}
		else if (strTemp.endsWith(".ogg")) {
			return "audio/ogg";
		}
		else if (strTemp.endsWith(".m4a")) {
			return "audio/m4a";
		}
		else if (strTemp.endsWith(".mp4")) {
			return "audio/mp4";
		}
		else if (strTemp.endsWith(".flac")) {
			return "audio/flac";
		}
		else if (strTemp.endsWith(".wav")) {
			return "audio/wav";
		}
		else if (strTemp.endsWith(".rtttl")) {
			return "audio/rtttl";
		}
		else if (strTemp.endsWith(".rtx")) {
			return "audio/rtx";
		}
		else if (strTemp.endsWith(".xmf")) {
			return "audio/xmf";
		}
		else if (strTemp.endsWith(".mxmf")) {
			return "audio/mxmf";
		}
		else if (strTemp.endsWith(".ota")) {
			return "audio/ota";
		}
		else if (strTemp.endsWith(".imy")) {
			return "audio/imy";
		}
		else if (strTemp.endsWith(".3gp")) {
			return "audio/3gp";
		}
		else if (strTemp.endsWith(".aac")) {
			return "audio/aac";
		}
		else if (strTemp.endsWith(".zip") || strTemp.endsWith(".gzip")) {
			return "application/x-zip-compressed";
		}
		else if (strTemp.endsWith(".rar")) {
			return "application/x-rar-compressed";
		}
		else if (strTemp.endsWith(".txt")) {
			return "text/plain";
		}
		return "text/html";
	}
	
	/**
	 * A new SimpleDateFormat is built on each call because SimpleDateFormat keeps internal state
	 * and is not thread-safe, and each request runs on its own thread.
	 */
	private String getHTTPDate(Date pDate) {
		
		//HTTP dates are always given in GMT (UTC+0). No daylight savings time.
		SimpleDateFormat dateFormat  = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", NAPPreferences.LOCALE);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return dateFormat.format(pDate);
	}
	
	/**
	 * Builds the full header block, ending with the blank line, for one response. A file size of
	 * zero leaves out Accept-Ranges and Content-Length, so error replies carry only status, Date,
	 * Server, Connection and Content-Type. For 206 the range values go into Content-Length and
	 * Content-Range; for other codes they are ignored.
	 */
	private String getHTMLHeader(ResponseCodes pResponseCode, String pFileName, long pFileSize, long pModificationTimeStamp,
			long pRangeStart, long pRangeEnd, long pRangeContentLength) {
		
		String htmlHeader = "HTTP/1.1 ";
		
		if (pResponseCode == ResponseCodes.OK_200) {
			htmlHeader += "200 OK";
		}
		else if (pResponseCode == ResponseCodes.PARTIAL_CONTENT_206) {
			htmlHeader += "206 Partial Content";
		}
		else if (pResponseCode == ResponseCodes.NOT_MODIFIED_304) {
			htmlHeader += "304 Not Modified";
		}
		else if (pResponseCode == ResponseCodes.BAD_REQUEST_400) {
			htmlHeader += "400 Bad Request";
		}
		else if (pResponseCode == ResponseCodes.FORBIDDEN_403) {
			htmlHeader += "403 Forbidden";
		}
		else if (pResponseCode == ResponseCodes.NOT_FOUND_404) {
			htmlHeader += "404 Not Found";
		}
		else if (pResponseCode == ResponseCodes.INTERNAL_SERVER_ERROR_500) {
			htmlHeader += "500 Internal Server Error";
		}
		else {
			htmlHeader += "501 Not Implemented";
		}
		
		Date currentTime = Calendar.getInstance().getTime();
		
		htmlHeader += "\r\n";
		htmlHeader += "Date: " + getHTTPDate(currentTime) + "\r\n";
		String chromecastServerName = "NAP Chromecast Server v1.0";
		htmlHeader += "Server: " + chromecastServerName + "\r\n";
		// Every response closes the connection, which matches run closing the socket after one
		// request.
		htmlHeader += "Connection: close\r\n";
		
		// A time of zero or less leaves out Last-Modified.
		if (pModificationTimeStamp > 0) {
			Date modDate = new Date(pModificationTimeStamp);
			htmlHeader += "Last-Modified: ";
			
			// A modification time in the future is clamped to the current time.
			if (currentTime.before(modDate)) {
				htmlHeader += getHTTPDate(currentTime);
			}
			else {
				htmlHeader += getHTTPDate(modDate);
			}
			
			htmlHeader += "\r\n";
		}
		
		if (pFileSize > 0) {
			// Accept-Ranges is advertised only for non-image types, since only the audio branch in
			// run parses Range headers.
			if (!FileUtils.getMimeType(pFileName).toLowerCase(NAPPreferences.LOCALE).contains("image")) {
				htmlHeader += "Accept-Ranges: " + HEADER_RANGE_TYPE_BYTES.toLowerCase(NAPPreferences.LOCALE) + "\r\n";
			}
			
			if (pResponseCode != ResponseCodes.PARTIAL_CONTENT_206) {
				htmlHeader += "Content-Length: " + pFileSize + "\r\n";
			}
			else {
				htmlHeader += "Content-Length: " + pRangeContentLength + "\r\n";
				// Bounds are inclusive: start 100, end 199 of a 1000-byte file give
				// "Content-Range: bytes 100-199/1000", with Content-Length 100 from the caller.
				htmlHeader += "Content-Range: " + HEADER_RANGE_TYPE_BYTES.toLowerCase(NAPPreferences.LOCALE) + " " + pRangeStart + "-" + pRangeEnd + "/" + pFileSize + "\r\n";
			}
		}
		
		htmlHeader += "Content-Type: " + FileUtils.getMimeType(pFileName) + "\r\n";
		htmlHeader += "\r\n";
		
		return htmlHeader;
	}
	
	/**
	 * Returns false after writing a 304 header, and the caller must then stop without sending a
	 * body. Returns true when there is no If-Modified-Since line, when its date cannot be parsed,
	 * or when the file is newer, and the caller then sends the normal response.
	 */
	private boolean processIfModifiedHeader(DataOutputStream pOutputStream, List<String> pRequestMessage, String pFileRequest, long pFileLength, long pFileModTime) {
		
		for (int i = 0;  i < pRequestMessage.size(); i++) {
			
			String currentLine = pRequestMessage.get(i).toUpperCase(NAPPreferences.LOCALE).trim();
			
			if (!currentLine.startsWith(HEADER_IF_MODIFIED_SINCE)) {
				continue;
			}
			
			currentLine = currentLine.substring(HEADER_IF_MODIFIED_SINCE.length()).trim();
			
			try {
			
				// The date is parsed with the same pattern getHTTPDate writes, in GMT.
				SimpleDateFormat dateFormat  = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", NAPPreferences.LOCALE);
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				Date requestDate = dateFormat.parse(currentLine);
				Date fileModDate = new Date(pFileModTime);
				
				// A 304 is sent only when the client's date is strictly later than the file's
				// time; equal times still get a full response.
				if (requestDate.after(fileModDate)) {
					// The 304 header carries the client's own date as Last-Modified and still
					// includes the file length.
					pOutputStream.writeBytes(getHTMLHeader(ResponseCodes.NOT_MODIFIED_304, pFileRequest, pFileLength, requestDate.getTime(), 0, 0, 0));
					return false;
				}				
			} 
			catch (Exception ex) {
				Log.e("NAP", ex.getMessage() + " Source: Chromecast WebServerRequestHandler - If Modified Since");
			}
			
			// Only the first If-Modified-Since line is considered, whether or not it parsed.
			break;
		}
		
		return true;
	}
	
	/**
	 * True only for a non-null message while the request is still running and the message names no
	 * connection reset or broken pipe. Since "PIPE" and "RESET" also match "EPIPE" and
	 * "ECONNRESET", any message containing either word is only logged. After uninitialize this
	 * always returns false, so errors during shutdown are never broadcast.
	 */
	public boolean shouldNotifyUser(Exception pException) {
		
		return pException != null &&
				pException.getMessage() != null &&
				mKeepRunningRequest &&
				!pException.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("ECONNRESET") &&
				!pException.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("EPIPE") &&
				!pException.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("PIPE") &&
				!pException.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("RESET");
		
	}
	
	/**
	 * Each early return still runs the inner finally, which closes the reader and writer, and the
	 * outer finally, which closes the socket and clears the running flag.
	 */
	@Override
	public void run() {
		
		BufferedReader input = null;
		DataOutputStream output = null;
		
		try {
			
			try {
				
				if (mConnection == null || ( (!mConnection.isBound() || !mConnection.isConnected()))) {
					Log.e("NAP", "Null or closed connection passed to Chromecast WebServerRequestHandler.");
					return;
				}
				
				Log.i("NAP", "Beginning Chromecast Web Request...");
				
				input = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
				output = new DataOutputStream(mConnection.getOutputStream());
				
				// Starts as a single space so the read loop runs at least once. The loop stops on
				// end of stream or on the empty line; that empty line is also stored in the list.
				String requestLine = " ";
				List<String> requestMessage = new LinkedList<String>();
				
				//Read the request lines until the blank line that ends the header.
				while (requestLine != null && requestLine != "" && !requestLine.equalsIgnoreCase("")) {
				
					if (mConnection.isInputShutdown()) {
						break;
					}
					
					requestLine = input.readLine();
					
					if (requestLine != null) {
						requestMessage.add(requestLine);
					}
				}
				
				// Reset so that an empty list, where the client sent nothing, is answered with 400
				// below.
				requestLine = null;
				
				if (requestMessage.size() > 0) {
					requestLine = requestMessage.get(0).toUpperCase(NAPPreferences.LOCALE).trim();
				}
				
				if (requestLine == null) {
					// Error replies pass ".html" only so that Content-Type resolves to an HTML
					// type.
					output.writeBytes(getHTMLHeader(ResponseCodes.BAD_REQUEST_400, ".html", 0, 0, 0, 0, 0));
					return;
				}
				else if (!requestLine.endsWith(HEADER_HTTP_1) && !requestLine.endsWith(HEADER_HTTP_1_1)) {
					//Not an HTTP Request
					output.writeBytes(getHTMLHeader(ResponseCodes.NOT_IMPLEMENTED_501, ".html", 0, 0, 0, 0, 0));
					// The length test in the next branch requires more than the method, two spaces
					// and the protocol: for GET that is more than 3 + 1 + 8 + 1 = 13 characters,
					// so "GET / HTTP/1.1" (14) passes.
					return;
				}
				else if (!((requestLine.startsWith(HEADER_GET) && (requestLine.length() > HEADER_GET.length() + 1 + HEADER_HTTP_1_1.length() + 1)) || 
						(requestLine.startsWith(HEADER_HEAD) && (requestLine.length() > HEADER_HEAD.length() + 1 + HEADER_HTTP_1_1.length() + 1))))	{
					//This server doesn't support other request methods.
					output.writeBytes(getHTMLHeader(ResponseCodes.NOT_IMPLEMENTED_501, ".html", 0, 0, 0, 0, 0));
					return;
				}
				
				// Any request reaching here is GET or HEAD; HEAD gets the same headers but no
				// body.
				boolean isGETRequest = false;
				
				if (requestLine.startsWith(HEADER_GET)) {
					isGETRequest = true;
				}
				
				// The indices come from the GET prefix and the protocol suffix: "GET /a.mp3
				// HTTP/1.1" gives "/a.mp3". For HEAD the start index lands on the space after
				// "HEAD", which trim removes. The original-case line is used so the path keeps its
				// case.
				String fileRequest = requestMessage.get(0).substring(HEADER_GET.length() + 1, requestLine.length() - (HEADER_HTTP_1_1.length() + 1)).trim();
				
				// Paths that are neither songs nor images get 404.
				if (!SongLoader.isSong(fileRequest)) {
				
					if (!FileUtils.isImage(fileRequest)) {
						output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
						return;
					}
					else {
						
						Log.i("NAP", "Chromecast has requested image file: " + fileRequest);

						// The path is matched without its extension against the current song's
						// album art, so only the current song's art can be served.
						String filePath = PlayerManager.getCurrentSongAlbumArtPathForMatch(FileUtils.getPathFileNameWithoutExt(fileRequest));
						InputStream bitmapInputStream = null;
						
						if (filePath == null) {
							output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
							return;
						}
						else {
							bitmapInputStream = PlayerManager.getAlbumArtStream(filePath);
							
							//No album art stream for this song, so fall back to the default album art.
							if (bitmapInputStream == null) {
								Log.i("NAP", "Switching Chromecast image file to default image file.");
								
								bitmapInputStream = PlayerManager.getDefaultAlbumArtStream();
								// The requested name takes the default art's extension so
								// Content-Type matches the bytes actually sent.
								fileRequest = FileUtils.getFileNameWithoutExtension(fileRequest) + PlayerManager.getDefaultAlbumArtExtension();
							}
							
							//Still no image, so answer with file not found.
							if (bitmapInputStream == null) {
								output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
								return;
							}
						}
						
						try {
							long fileLength = 0;
							byte[] fileBuffer = new byte[FILE_BUFFER];
							int bytesRead = 0;
							// The whole image is buffered first because its length is needed for
							// Content-Length before any body is sent.
							List<Byte> lstFileContents = new LinkedList<Byte>();
						
							while (bytesRead != -1 && mKeepRunningRequest) {
								
								bytesRead = bitmapInputStream.read(fileBuffer);
								
								if (bytesRead > 0) {
									fileLength += bytesRead;
									
									for (int i = 0; i < bytesRead; i++) {
										lstFileContents.add(fileBuffer[i]);
									}
								}
							}
							
							Byte[] arrFileContents = new Byte[lstFileContents.size()];
							lstFileContents.toArray(arrFileContents);
							lstFileContents.clear();
							
							// The image is given a modification time of 30 minutes (1800000 ms)
							// ago, so a client date later than that gets 304.
							if (!processIfModifiedHeader(output, requestMessage, fileRequest, fileLength, System.currentTimeMillis() - 1800000L)) {
								return;
							}
							
							// Last-Modified is the current time here, unlike the 30-minute value
							// used for the 304 test above.
							output.writeBytes(getHTMLHeader(ResponseCodes.OK_200, fileRequest, fileLength, System.currentTimeMillis(), 0, 0, 0));
							output.flush();
							
							if (!isGETRequest) {
								return;
							}
							
							int fileContentsIndex = 0;
							
							// Copies the buffered bytes back into the 4096-byte buffer chunk by
							// chunk: a 10000-byte image goes out as 4096, 4096 and 1808 bytes. The
							// loop stops early if the flag is cleared or the socket disconnects.
							while (arrFileContents.length != 0 && fileContentsIndex < arrFileContents.length) {
								
								if (!mKeepRunningRequest || mConnection == null || !mConnection.isConnected()) {
									break;
								}
								
								bytesRead = 0;
								
								for (int i = 0; i < FILE_BUFFER; i++) {
									
									if (fileContentsIndex < arrFileContents.length) {
										fileBuffer[i] = arrFileContents[fileContentsIndex++];
										bytesRead++;
									}
								}
								
								if (bytesRead > 0) {
									
									if (!mConnection.isOutputShutdown()) {
										output.write(fileBuffer, 0, bytesRead);
									}
									else {
										Log.e("NAP", "Output stream shutdown early for current web file. Source: Chromecast WebServerRequestHandler Run");
									}
								}
							}
						}
						catch (IOException ioEX) {
							String errorMessage = ioEX.getMessage();
							Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
							
							// A 404 is attempted only while the socket is still usable and the
							// error is not a reset or broken pipe, where writing would fail again.
							if (mConnection.isConnected() && !mConnection.isOutputShutdown() &&
									!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("ECONNRESET") &&
									!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("EPIPE") &&
									!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("PIPE") &&
									!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("RESET")) {
								output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
							}
						}
						catch (Exception ex) {
							
							// Only errors shouldNotifyUser accepts are broadcast to the user; the
							// rest are only logged.
							if (shouldNotifyUser(ex)) {
								Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast WebServerRequestHandler - Run");
							}
							else {
								String errorMessage = ex.getMessage();
								Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
							}
							
							if (mConnection.isConnected() && !mConnection.isOutputShutdown() &&
									!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("ECONNRESET") &&
									!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("EPIPE") &&
									!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("PIPE") &&
									!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("RESET")) {
								output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
							}
						}
						finally {
							
							// The image stream is never null here, since the null cases returned
							// earlier.
							bitmapInputStream.close();
							Log.i("NAP", "Finished sending Chromecast image file: " + fileRequest);
						}									
					}
				}
				else {
						Log.i("NAP", "Chromecast has requested audio file: " + fileRequest);
						
						String fileRequestWithoutExtension = FileUtils.getPathFileNameWithoutExt(fileRequest);
						
						// Only the file matching the current song can be served; any other path
						// yields a null path and 404.
						String filePath = PlayerManager.getCurrentSongPathForMatch(fileRequestWithoutExtension);
						
						File requestedFile = null;
						InputStream requestedFileStream = null;
						
						if (filePath != null) {
							requestedFile = new File(filePath);
						}
						
						if (requestedFile == null) {
							output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
							Log.e("NAP", "Chromecast requested audio file that wasn't the current song or doesn't exist.");
							return;
						}
						else {
							// Missing, unreadable, directory or zero-length files are all answered
							// with 404.
							if (!requestedFile.exists() || !requestedFile.canRead() || requestedFile.isDirectory() || requestedFile.length() == 0) {
								output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
								return;
							}
						}
	
						// Uses the file's real modification time, unlike the image branch.
						if (!processIfModifiedHeader(output, requestMessage, fileRequest, requestedFile.length(), requestedFile.lastModified())) {
							return;
						}
	
						try {

							boolean isRangeRequest = false;
							
							long rangeStartByte = 0;
							long rangeEndByte = RANGE_HEADER_RANGE_END_IS_REST_OF_FILE;
							
							// Parses only the first Range line, and only the bytes unit; anything
							// else leaves the defaults, so the whole file is sent with 200.
							for (int i = 0;  i < requestMessage.size(); i++) {
								
								String currentLine = requestMessage.get(i).toUpperCase(NAPPreferences.LOCALE).trim();
								
								if (!currentLine.startsWith(HEADER_RANGE)) {
									continue;
								}
								
								currentLine = currentLine.substring(HEADER_RANGE.length()).trim();
								
								if (!currentLine.startsWith(HEADER_RANGE_TYPE_BYTES)) {
									break;
								}
								
								currentLine = currentLine.substring(HEADER_RANGE_TYPE_BYTES.length()).trim();
								
								String startRange = "";
								String endRange = "";
								boolean switchToEnd = false;
								
								// Digits before a '-' build the start and digits after it build
								// the end; other characters such as '=' are skipped. "RANGE:
								// BYTES=100-199" yields start "100" and end "199".
								for (int x = 0; x < currentLine.length(); x++) {
									
									//Should be either bytes=#-# or bytes=#-
									if (currentLine.charAt(x) == '-') {
										switchToEnd = true;
									}
									else if (Character.isDigit(currentLine.charAt(x))) {
										
										if (switchToEnd) {	
											endRange += currentLine.charAt(x);
										}
										else {
											startRange += currentLine.charAt(x);
										}
									}	
								}
									
								// A suffix range such as "bytes=-500" has no start digits, so the
								// whole file is sent.
								if (startRange == "") {
									break;
								}
								
								try {
									
									rangeStartByte = Long.parseLong(startRange);
									
									// A start outside the file, such as 2000 for a 1000-byte file,
									// drops the range and sends the whole file.
									if (rangeStartByte < 0 || rangeStartByte >= requestedFile.length()) {
										rangeStartByte = 0;
										break;
									}
									else {
										
										if (endRange == "") {
											rangeEndByte = RANGE_HEADER_RANGE_END_IS_REST_OF_FILE;
											isRangeRequest = true;
									
											break;
										}
										else {
											rangeEndByte = Long.parseLong(endRange);
										}
										
										// An end of 0 is treated as the rest of the file, so
										// "bytes=10-0" behaves like "bytes=10-".
										if (rangeEndByte <= 0) {
											rangeEndByte = RANGE_HEADER_RANGE_END_IS_REST_OF_FILE;
										}
										
										// An end past the file is clamped: "bytes=100-5000" on a
										// 1000-byte file becomes 100-999.
										if (rangeEndByte >= requestedFile.length()) {
											rangeEndByte = requestedFile.length() - 1;
										}
										
										if (rangeEndByte != RANGE_HEADER_RANGE_END_IS_REST_OF_FILE) {
											
											// Reversed bounds are swapped, so "bytes=500-100" is
											// served as 100-500.
											if (rangeEndByte < rangeStartByte) {
												long temp = rangeEndByte;
												rangeEndByte = rangeStartByte;
												rangeStartByte = temp;
											}
										}
										
										isRangeRequest = true;
										break;
									}
								}
								catch (NumberFormatException nfEx) {
									Log.i("NAP",  "WebServer received invalid Range request. Source: Chromecast WebServerRequestHandler - Run");
								}
	
								// Reached only after a NumberFormatException, which keeps the
								// start and end values set before the failed parse.
								break;
							}
	
							requestedFileStream = new FileInputStream(requestedFile);

							long rangeContentLength = requestedFile.length();
								
							// A range covering the whole file, such as "bytes=0-" or 0 to
							// length-1, is answered as a plain 200.
							if (rangeStartByte == 0 && (rangeEndByte == RANGE_HEADER_RANGE_END_IS_REST_OF_FILE || rangeEndByte == requestedFile.length() - 1)) {
								isRangeRequest = false;
							}
	
							if (!isRangeRequest) {
								output.writeBytes(getHTMLHeader(ResponseCodes.OK_200, fileRequest, requestedFile.length(), requestedFile.lastModified(), 0, 0, 0));
							}
							else {
								
									try {
										
										// If skip cannot move to the start, the stream is reopened
										// at byte 0 and the range becomes the whole file, which is
										// still answered as 206 with bytes 0 to length-1.
										if (requestedFileStream.skip(rangeStartByte) != rangeStartByte) {
											//Reset and just send the whole file.
											requestedFileStream.close();
											requestedFileStream = new FileInputStream(requestedFile);
											rangeStartByte = 0;
											rangeEndByte = RANGE_HEADER_RANGE_END_IS_REST_OF_FILE;
										}
											
										if (rangeEndByte != RANGE_HEADER_RANGE_END_IS_REST_OF_FILE) {
											// Inclusive bounds, so 100-199 is 100 bytes.
											rangeContentLength = rangeEndByte - rangeStartByte + 1;
										}
										else {
											// Open-ended case: a 1000-byte file from 400 gives 600
											// bytes, and the end is then set to 999 for
											// Content-Range.
											rangeContentLength = requestedFile.length() - rangeStartByte;
										}
										
										if (rangeEndByte == RANGE_HEADER_RANGE_END_IS_REST_OF_FILE) {
											rangeEndByte = requestedFile.length() - 1;
										}
										
										output.writeBytes(getHTMLHeader(ResponseCodes.PARTIAL_CONTENT_206, requestedFile.getName(), requestedFile.length(),
														requestedFile.lastModified(), rangeStartByte, rangeEndByte, rangeContentLength));
									}
									catch (Exception ex) {
										
										//Fall back to sending the whole file from the start.
										requestedFileStream.close();
										// A fresh stream from byte 0 is needed because skip may
										// already have moved the first one.
										requestedFileStream = new FileInputStream(requestedFile);
										isRangeRequest = false;
										
										output.writeBytes(getHTMLHeader(ResponseCodes.OK_200, requestedFile.getName(), requestedFile.length(), requestedFile.lastModified(), 0, 0, 0));
										
										String errorMessage = ex.getMessage();
										Log.e("NAP", "Failed Processing Range Request: " + errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
									}
								}
	
								output.flush();
								
								// HEAD requests end after the headers.
								if (!isGETRequest) {
									return;
								}
								
								byte[] fileBuffer = new byte[FILE_BUFFER];
								int bytesRead = 0;
								long bytesTotalRead = 0;
	
								// For a range, reading stops once the range length is reached;
								// otherwise it stops at end of file, when the flag is cleared or
								// when the socket disconnects.
								while (bytesRead != -1 && mKeepRunningRequest)
								{
									if (!mKeepRunningRequest || mConnection == null || !mConnection.isConnected()) {
										break;
									}
									
									bytesRead = requestedFileStream.read(fileBuffer);
	
									if (bytesRead > 0) {
	
										bytesTotalRead += bytesRead;
	
										if (isRangeRequest) {
											
											// Trims the final chunk to what remains of the range:
											// with 5000 bytes wanted and 4096-byte reads, the
											// second read brings the total to 8192, the limit is
											// -3192, and only 4096 - 3192 = 904 bytes are written.
											long tempRangeLimit = rangeContentLength - bytesTotalRead;
	
											if (tempRangeLimit <= 0) {
												bytesRead += tempRangeLimit;
												output.write(fileBuffer, 0, bytesRead);
												break;
											}
										}
										
										if (!mConnection.isOutputShutdown()) {
											output.write(fileBuffer, 0, bytesRead);
										}
										else {
											Log.e("NAP", "Output stream shutdown early for current web file. Source: Chromecast WebServerRequestHandler - Run");
										}
									}
								}
							}
							catch (IOException ioEX) {
								
								String errorMessage = ioEX.getMessage();
								Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
	
								if (mConnection.isConnected() && !mConnection.isOutputShutdown() &&
										!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("ECONNRESET") &&
										!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("EPIPE") &&
										!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("PIPE") &&
										!errorMessage.toUpperCase(NAPPreferences.LOCALE).contains("RESET")) {
									output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
								}
							}
							catch (Exception ex) {
								
								if (shouldNotifyUser(ex)) {
									Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast WebServerRequestHandler - Run");
								}
								else {
									String errorMessage = ex.getMessage();
									Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
								}
	
								if (mConnection.isConnected() && !mConnection.isOutputShutdown() &&
										!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("ECONNRESET") &&
										!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("EPIPE") &&
										!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("PIPE") &&
										!ex.getMessage().toUpperCase(NAPPreferences.LOCALE).contains("RESET")) {
									output.writeBytes(getHTMLHeader(ResponseCodes.NOT_FOUND_404, ".html", 0, 0, 0, 0, 0));
								}
							}
							finally {
	
								// The stream may still be null if an exception occurred before it
								// was opened.
								if (requestedFileStream != null) {
									requestedFileStream.close();
								}
								
								Log.i("NAP", "Finished sending Chromecast audio file: " + fileRequest);
							}	
					}				
			}
			catch (SocketTimeoutException ste) {
				
				// Socket timeouts are reported the same way as other errors.
				if (ste != null && ste.getMessage() != null) {
					
					if (shouldNotifyUser(ste)) {
						Chromecast.sendErrorBroadcast(ste.getMessage(), "Chromecast WebServerRequestHandler - Run");
					}
					else {
						String errorMessage = ste.getMessage();
						Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
					}
				}
				else {
					Log.e("NAP", "Socket Timeout error occurred. Source: Chromecast WebServerRequestHandler - Run");
				}
			}
			catch (Exception ex) {
	
				if (ex != null && ex.getMessage() != null) {
					
					if (shouldNotifyUser(ex)) {
						Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast WebServerRequestHandler - Run");
					}
					else {
						String errorMessage = ex.getMessage();
						Log.e("NAP", errorMessage + " Source: Chromecast WebServerRequestHandler - Run");
					}
				}
				else {
					Log.e("NAP", "Unknown error occurred. Source: Chromecast WebServerRequestHandler - Run");
				}
			}
			finally {
				
				// The reader and writer are closed before the socket.
				if (input != null) {
					input.close();
				}
				
				if (output != null) {
					output.close();
				}
			}
			
			// Skipped when the request returns early; the final finally closes the socket in that
			// case.
			closeConnection();
		}
		catch (Exception ex) {
			
			// Catches failures from closing the streams and from the error handlers themselves.
			if (shouldNotifyUser(ex)) {
				Chromecast.sendErrorBroadcast(ex.getMessage(), "Chromecast WebServerRequestHandler - Run");
			}
			else {
				String errorMessage = ex.getMessage();
				Log.e("NAP", errorMessage + "Source: Chromecast WebServerRequestHandler - Run");
			}
			
			closeConnection();
		}
		finally {
			
			closeConnection();		
			// Clearing the flag here makes isRunning report false once the thread has finished for
			// any reason.
			mKeepRunningRequest = false;
		}
	}
}
