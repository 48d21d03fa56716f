// Small replacement for the ftp4j library (it.sauronsoftware.ftp4j, not served by any registry) that
// hands its work on to Apache commons-net (org.apache.commons.net.ftp).
// The FTP client: one control connection, with the members the app calls. Failed replies become
// FTPException (code and text of the reply), unreadable replies FTPIllegalReplyException, a
// transfer stopped by abortCurrentDataTransfer() FTPAbortedException and a transfer broken by an
// I/O error FTPDataTransferException; other I/O problems are thrown as IOException.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Locale;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/**
 * Runs each call on one commons-net client under lock, after checking that the client is connected
 * or logged in; a failed reply becomes FTPException with the reply code and lines stripped of
 * their code prefix. After login an auto-noop thread waits on that lock and sends NOOP once
 * nextAutoNoopTime passes, and each command pushes that time forward. Only download publishes its
 * data stream under abortLock, so abortCurrentDataTransfer, which takes just that lock, can close
 * it from another thread; a list cannot be aborted.
 */
public class FTPClient {

	public static final int TYPE_AUTO = 0;

	public static final int TYPE_TEXTUAL = 1;

	public static final int TYPE_BINARY = 2;

	// File extensions that TYPE_AUTO transfers as text; everything else goes as binary.
	private static final String[] TEXTUAL_EXTENSIONS = { "txt", "text", "log", "ini", "cfg", "conf",
			"properties", "csv", "xml", "xsl", "htm", "html", "xhtml", "css", "js", "jsp", "php", "asp",
			"aspx", "java", "c", "h", "cpp", "py", "pl", "sh", "bat", "sql", "tex" };

	private static final int BUFFER_SIZE = 64 * 1024;

	// The commons-net client; its protected control writer is reached to send ABOR while a
	// download waits for data.
	private static class Connection extends org.apache.commons.net.ftp.FTPClient {

		void sendAbor() throws IOException {
			_controlOutput_.write("ABOR\r\n");
			_controlOutput_.flush();
		}
	}

	// Sends a NOOP when the connection has been idle for the auto-noop timeout.
	private class AutoNoopTimer extends Thread {

		AutoNoopTimer() {
			setDaemon(true);
		}

		public void run() {
			synchronized (lock) {
				while (!isInterrupted() && autoNoopTimeout > 0) {
					long delay = nextAutoNoopTime - System.currentTimeMillis();
					if (delay > 0) {
						try {
							lock.wait(delay);
						} catch (InterruptedException e) {
							break;
						}
					}
					if (isInterrupted() || autoNoopTimer != this) {
						break;
					}
					if (System.currentTimeMillis() >= nextAutoNoopTime) {
						try {
							noop();
						} catch (Throwable t) {
							// A failed NOOP only pushes the next try a full timeout away; the
							// thread keeps running.
							touchAutoNoopTimer();
						}
					}
				}
			}
		}
	}

	private final Object lock = new Object();

	private final Object abortLock = new Object();

	private final Connection client = new Connection();

	private final FTPConnector connector = new FTPConnector();

	private String host;

	private int port;

	private String username;

	private String password;

	private boolean connected;

	private boolean authenticated;

	private boolean passive = true;

	private int type = TYPE_AUTO;

	private boolean resumeSupported;

	private long autoNoopTimeout;

	private long nextAutoNoopTime;

	private AutoNoopTimer autoNoopTimer;

	private InputStream dataTransferInputStream;

	private boolean ongoingDataTransfer;

	private boolean aborted;

	private boolean aborSent;

	public FTPClient() {
		// ftp4j speaks the platform charset, which is UTF-8 on Android.
		client.setControlEncoding("UTF-8");
	}

	public FTPConnector getConnector() {
		return connector;
	}

	public String getHost() {
		synchronized (lock) {
			return host;
		}
	}

	public int getPort() {
		synchronized (lock) {
			return port;
		}
	}

	public String getUsername() {
		synchronized (lock) {
			return username;
		}
	}

	public String getPassword() {
		synchronized (lock) {
			return password;
		}
	}

	public boolean isConnected() {
		synchronized (lock) {
			return connected && client.isConnected();
		}
	}

	public boolean isPassive() {
		synchronized (lock) {
			return passive;
		}
	}

	public void setPassive(boolean passive) {
		synchronized (lock) {
			this.passive = passive;
		}
	}

	public void setType(int type) throws IllegalArgumentException {
		if (type != TYPE_AUTO && type != TYPE_TEXTUAL && type != TYPE_BINARY) {
			throw new IllegalArgumentException("Invalid type");
		}
		synchronized (lock) {
			this.type = type;
		}
	}

	public boolean isResumeSupported() {
		synchronized (lock) {
			return resumeSupported;
		}
	}

	// Milliseconds of idle time after which a NOOP is sent; 0 turns it off.
	public void setAutoNoopTimeout(long autoNoopTimeout) {
		synchronized (lock) {
			if (connected && authenticated) {
				stopAutoNoopTimer();
			}
			this.autoNoopTimeout = autoNoopTimeout;
			if (connected && authenticated) {
				startAutoNoopTimer();
			}
		}
	}

	public String[] connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		synchronized (lock) {
			if (connected) {
				throw new IllegalStateException("Client already connected to " + this.host + " on port " + this.port);
			}
			// Connector timeouts are in seconds and commons-net takes milliseconds, so 10 becomes
			// 10000.
			client.setConnectTimeout(connector.connectionTimeout * 1000);
			try {
				client.connect(host, port);
			} catch (IOException e) {
				closeQuietly();
				throw mapIOException(e);
			}
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				FTPException failure = replyException();
				closeQuietly();
				throw failure;
			}
			client.setSoTimeout(connector.readTimeout * 1000);
			String[] welcome = replyMessages();
			this.host = host;
			this.port = port;
			this.username = null;
			this.password = null;
			connected = true;
			authenticated = false;
			resumeSupported = false;
			return welcome;
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		synchronized (lock) {
			if (!connected) {
				throw new IllegalStateException("Client not connected");
			}
			stopAutoNoopTimer();
			connected = false;
			authenticated = false;
			try {
				if (sendQuitCommand) {
					int code;
					try {
						code = client.quit();
					} catch (IOException e) {
						throw mapIOException(e);
					}
					if (!FTPReply.isPositiveCompletion(code)) {
						throw replyException();
					}
				}
			} finally {
				closeQuietly();
			}
		}
	}

	public void login(String username, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		synchronized (lock) {
			checkConnected();
			authenticated = false;
			boolean ok;
			try {
				ok = client.login(username, password);
			} catch (IOException e) {
				throw mapIOException(e);
			}
			if (!ok) {
				throw replyException();
			}
			this.username = username;
			this.password = password;
			authenticated = true;
			// As ftp4j does after a login: ask the server's features for resume support.
			resumeSupported = false;
			try {
				if (client.features()) {
					// resumeSupported is set only when a FEAT reply line reads REST STREAM,
					// ignoring case and surrounding spaces; a refused FEAT leaves it false.
					for (String line : client.getReplyStrings()) {
						if ("REST STREAM".equalsIgnoreCase(line.trim())) {
							resumeSupported = true;
						}
					}
				}
			} catch (IOException e) {
				throw mapIOException(e);
			}
			touchAutoNoopTimer();
			startAutoNoopTimer();
		}
	}

	public void noop() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		command(false, () -> client.sendNoOp());
	}

	public String currentDirectory() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		synchronized (lock) {
			checkAuthenticated();
			String path;
			try {
				path = client.printWorkingDirectory();
			} catch (IOException e) {
				throw mapIOException(e);
			} finally {
				touchAutoNoopTimer();
			}
			if (path == null) {
				if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
					throw new FTPIllegalReplyException();
				}
				throw replyException();
			}
			return path;
		}
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(true, () -> client.changeWorkingDirectory(path));
	}

	public long fileSize(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		synchronized (lock) {
			checkAuthenticated();
			try {
				if (!client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE)) {
					throw replyException();
				}
				if (!FTPReply.isPositiveCompletion(client.sendCommand("SIZE", path))) {
					throw replyException();
				}
			} catch (IOException e) {
				throw mapIOException(e);
			} finally {
				touchAutoNoopTimer();
			}
			String[] messages = replyMessages();
			try {
				// This is the SIZE reply's first line without its code, so "213 4096" gives 4096;
				// anything that is not a number becomes FTPIllegalReplyException.
				return Long.parseLong(messages[0].trim());
			} catch (RuntimeException e) {
				throw new FTPIllegalReplyException();
			}
		}
	}

	public void rename(String oldPath, String newPath) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(true, () -> client.rename(oldPath, newPath));
	}

	public void deleteFile(String path) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		command(true, () -> client.deleteFile(path));
	}

	public void deleteDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(true, () -> client.removeDirectory(path));
	}

	public void createDirectory(String directoryName) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		command(true, () -> client.makeDirectory(directoryName));
	}

	// Lists the current directory.
	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
		synchronized (lock) {
			checkAuthenticated();
			org.apache.commons.net.ftp.FTPFile[] entries;
			try {
				prepareDataTransfer(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
				entries = client.listFiles();
			} catch (ParserInitializationException e) {
				throw new FTPListParseException();
			} catch (IOException e) {
				throw mapIOException(e);
			} finally {
				touchAutoNoopTimer();
			}
			// commons-net hands back an empty list when LIST is refused; ftp4j reports the reply.
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw replyException();
			}
			FTPFile[] files = new FTPFile[entries.length];
			for (int i = 0; i < entries.length; i++) {
				files[i] = new FTPFile(entries[i]);
			}
			return files;
		}
	}

	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		OutputStream outputStream = new FileOutputStream(localFile, false);
		try {
			download(remoteFileName, outputStream, 0, listener);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	// Downloads remote file fileName into outputStream (left open), asking the server to start
	// at byte restartAt.
	public void download(String fileName, OutputStream outputStream, long restartAt,
			FTPDataTransferListener listener) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		synchronized (lock) {
			checkAuthenticated();
			InputStream dataInputStream;
			try {
				prepareDataTransfer(isTextual(fileName) ? org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE
						: org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				// commons-net sends REST before RETR only for a nonzero offset, so 0 starts at the
				// first byte.
				client.setRestartOffset(restartAt);
				dataInputStream = client.retrieveFileStream(fileName);
			} catch (IOException e) {
				throw mapIOException(e);
			} finally {
				touchAutoNoopTimer();
			}
			if (dataInputStream == null) {
				throw replyException();
			}
			// The stream is published under abortLock so abortCurrentDataTransfer can close it
			// while this thread holds lock and blocks in read.
			synchronized (abortLock) {
				dataTransferInputStream = dataInputStream;
				ongoingDataTransfer = true;
				aborted = false;
				aborSent = false;
			}
			if (listener != null) {
				listener.started();
			}
			IOException transferError = null;
			boolean wasAborted;
			boolean wasAborSent;
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int l;
				while ((l = dataInputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, l);
					if (listener != null) {
						listener.transferred(l);
					}
				}
			} catch (IOException e) {
				transferError = e;
			} finally {
				try {
					dataInputStream.close();
				} catch (IOException e) {
				}
				synchronized (abortLock) {
					wasAborted = aborted;
					wasAborSent = aborSent;
					dataTransferInputStream = null;
					ongoingDataTransfer = false;
					aborted = false;
					aborSent = false;
				}
			}
			// The reply that ends RETR, and after an ABOR the reply to it as well.
			boolean completed = false;
			IOException replyError = null;
			try {
				completed = client.completePendingCommand();
				// After ABOR one more reply is read, for the ABOR, so it is not taken as the next
				// command's reply.
				if (wasAborSent) {
					client.getReply();
				}
			} catch (IOException e) {
				replyError = e;
			} finally {
				touchAutoNoopTimer();
			}
			// A read error after an abort becomes FTPAbortedException and any other becomes
			// FTPDataTransferException; both are thrown before any reply error.
			if (transferError != null) {
				if (wasAborted) {
					if (listener != null) {
						listener.aborted();
					}
					throw new FTPAbortedException();
				}
				if (listener != null) {
					listener.failed();
				}
				throw new FTPDataTransferException("I/O error in data transfer", transferError);
			}
			if (replyError != null) {
				throw mapIOException(replyError);
			}
			if (!completed && !wasAborted) {
				throw replyException();
			}
			if (listener != null) {
				listener.completed();
			}
		}
	}

	// Stops the download under way (from any thread, or from the listener); with sendAborCommand
	// the server is sent ABOR too. Does nothing when no download runs.
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException,
			FTPIllegalReplyException {
		synchronized (abortLock) {
			// A second call during the same download, or a call with no download running, does
			// nothing.
			if (ongoingDataTransfer && !aborted) {
				if (sendAborCommand) {
					client.sendAbor();
					aborSent = true;
				}
				try {
					dataTransferInputStream.close();
				} catch (Throwable t) {
				}
				aborted = true;
			}
		}
	}

	// A command that the server answers with success or a failed reply.
	private interface Command {
		boolean send() throws IOException;
	}

	private void command(boolean needsLogin, Command command) throws IOException, FTPIllegalReplyException,
			FTPException {
		synchronized (lock) {
			if (needsLogin) {
				checkAuthenticated();
			} else {
				checkConnected();
			}
			boolean ok;
			try {
				ok = command.send();
			} catch (IOException e) {
				throw mapIOException(e);
			} finally {
				touchAutoNoopTimer();
			}
			if (!ok) {
				throw replyException();
			}
		}
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Client not connected");
		}
	}

	private void checkAuthenticated() {
		checkConnected();
		if (!authenticated) {
			throw new IllegalStateException("Client not authenticated");
		}
	}

	private boolean isTextual(String fileName) {
		if (type == TYPE_TEXTUAL) {
			return true;
		}
		if (type == TYPE_BINARY) {
			return false;
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String textual : TEXTUAL_EXTENSIONS) {
			if (textual.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	// Sets the transfer type, the passive/active mode and the data read timeout for the next data
	// connection.
	private void prepareDataTransfer(int fileType) throws IOException, FTPException {
		if (!client.setFileType(fileType)) {
			throw replyException();
		}
		client.setDataTimeout(Duration.ofSeconds(connector.readTimeout));
		if (passive) {
			client.enterLocalPassiveMode();
		} else {
			client.enterLocalActiveMode();
			// ftp4j announces this address (when set) in active mode instead of the local one.
			String address = System.getProperty("ftp4j.activeDataTransfer.hostAddress");
			if (address != null && address.trim().length() > 0) {
				try {
					client.setReportActiveExternalIPAddress(address.trim());
				} catch (UnknownHostException e) {
				}
			}
		}
	}

	// The lines of the last reply without their "NNN " / "NNN-" prefixes.
	private String[] replyMessages() {
		String[] lines = client.getReplyStrings();
		if (lines == null) {
			return new String[0];
		}
		String prefix = String.valueOf(client.getReplyCode());
		String[] messages = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Only a line that starts with the reply code followed by a space or hyphen loses its
			// first four characters, so "250-Ok" becomes "Ok" and a continuation line is kept
			// whole.
			if (line.length() >= 4 && line.startsWith(prefix) && (line.charAt(3) == ' ' || line.charAt(3) == '-')) {
				line = line.substring(4);
			}
			messages[i] = line;
		}
		return messages;
	}

	private FTPException replyException() {
		String[] messages = replyMessages();
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				message.append(System.getProperty("line.separator"));
			}
			message.append(messages[i]);
		}
		return new FTPException(client.getReplyCode(), message.toString());
	}

	// Unreadable replies become FTPIllegalReplyException; a control connection closed by the
	// server is told the way ftp4j tells it.
	private IOException mapIOException(IOException e) throws FTPIllegalReplyException {
		if (e instanceof MalformedServerReplyException) {
			FTPIllegalReplyException illegal = new FTPIllegalReplyException();
			illegal.initCause(e);
			throw illegal;
		}
		if (e instanceof FTPConnectionClosedException) {
			return new IOException("FTPConnection closed", e);
		}
		return e;
	}

	private void closeQuietly() {
		try {
			client.disconnect();
		} catch (IOException e) {
		}
	}

	private void touchAutoNoopTimer() {
		if (autoNoopTimeout > 0) {
			nextAutoNoopTime = System.currentTimeMillis() + autoNoopTimeout;
		}
	}

	private void startAutoNoopTimer() {
		if (autoNoopTimeout > 0 && autoNoopTimer == null) {
			touchAutoNoopTimer();
			autoNoopTimer = new AutoNoopTimer();
			autoNoopTimer.start();
		}
	}

	private void stopAutoNoopTimer() {
		if (autoNoopTimer != null) {
			autoNoopTimer.interrupt();
			autoNoopTimer = null;
			lock.notifyAll();
		}
	}
}
