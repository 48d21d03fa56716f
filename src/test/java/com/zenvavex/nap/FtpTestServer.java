package com.zenvavex.nap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An FTP server on 127.0.0.1 for the tests, serving a temporary home to one user with a password. */
public class FtpTestServer implements AutoCloseable {
	public static final String USER = "nap";
	public static final String PASSWORD = "secret";

	public final File home;
	public final int port;
	private final FtpServer server;

	public FtpTestServer() throws Exception {
		// No download rate limit.
		this(0);
	}

	/** A server that sends each download at most DOWNLOAD_RATE bytes a second (0: no limit). */
	public FtpTestServer(int downloadRate) throws Exception {
		// A fresh temporary home per server, so tests share no files.
		home = Files.createTempDirectory("ftphome").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; it is read back once the server runs.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the app make, rename and delete; TransferRatePermission caps
		// downloads at downloadRate and leaves uploads unlimited.
		user.setAuthorities(List.<Authority>of(new WritePermission(), new TransferRatePermission(downloadRate, 0)));
		factory.getUserManager().save(user);
		// A wrong password is answered as the common servers (vsftpd, ProFTPD) answer it.
		File messages = Files.createTempDirectory("ftpmessages").toFile();
		// Only the 530 reply to PASS is replaced; other replies keep the library's texts.
		Files.writeString(new File(messages, "FtpStatus.gen").toPath(), "530.PASS=Login incorrect.\n");
		MessageResourceFactory replies = new MessageResourceFactory();
		replies.setCustomMessageDirectory(messages);
		factory.setMessageResource(replies.createMessageResource());
		server = factory.createServer();
		server.start();
		// The real port is known only after start.
		port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
	}

	/** A file in the server's home holding SIZE bytes. */
	public File file(String path, int size) throws Exception {
		File file = new File(home, path);
		// Parent folders are made so nested paths such as Music/Album/two.mp3 work.
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (i * 31 + path.length());
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Override
	public void close() {
		server.stop();
	}
}
