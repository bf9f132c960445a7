package yf.json.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// FTP and sFTP sources against embedded servers on 127.0.0.1, ports 21 and 22 as the code fixes them
class RemoteFolderTest {

	@TempDir
	static Path root;
	static FtpServer ftp;
	static SshServer sftp;
	static KeyPair clientKey;

	Path in;
	Path download;

	@BeforeAll
	static void startServers() throws Exception {
		HostSupport.jpath("FEED", "\"name\",\"qty\"", "\"$[*]['name']\",\"$[*]['qty']\"", "\"TEXT\",\"INTEGER\"", "\"\",\"\"");

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		// passive mode only, as for a server reached through NAT or a firewall
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		dataConnection.setActiveEnabled(false);
		listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("feed");
		user.setPassword("secret");
		user.setHomeDirectory(root.toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();

		clientKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(22);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey")));
		sftp.setPasswordAuthenticator((name, password, session) -> "feed".equals(name) && "secret".equals(password));
		sftp.setPublickeyAuthenticator((name, key, session) -> KeyUtils.compareKeys(key, clientKey.getPublic()));
		sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sftp.start();
	}

	@AfterAll
	static void stopServers() throws Exception {
		ftp.stop();
		sftp.stop();
	}

	@BeforeEach
	void folders() throws Exception {
		in = Files.createTempDirectory(root, "in");
		download = root.resolve("download-" + in.getFileName());
		put("a.json", "[{\"name\":\"a1\",\"qty\":1},{\"name\":\"a2\",\"qty\":2}]", 0);
		put("b.json", "[{\"name\":\"b1\",\"qty\":3}]", 0);
	}

	// A file on the server, its time moved on by the given seconds
	private void put(String name, String json, int later) throws Exception {
		Path file = in.resolve(name);
		Files.writeString(file, json);
		Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + later * 1000L));
	}

	private JSource source(String mode, String smode, String amode, String pass, String thres) {
		return HostSupport.source("CID", "FEED", "Fmode", mode, "Smode", smode, "Amode", amode, "Fserver", "127.0.0.1",
				"Fpath", "/" + in.getFileName(), "Fuser", "feed", "Fpass", pass, "Dpath", download.toString(), "Fthres", thres);
	}

	private static List<String> names(JSource source) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : HostSupport.rows(source)) {
			names.add((String) row.get("name"));
		}
		Collections.sort(names);
		return names;
	}

	// The first run fetches the files, the scheduled run appends a file added since
	private void appendsNewFiles(JSource source) throws Exception {
		assertNull(source.testConnection().get("ERROR"));
		assertEquals(List.of("a1", "a2", "b1"), names(source));
		assertEquals(3L, HostSupport.rows(source).stream().filter(r -> "b1".equals(r.get("name"))).findFirst().get().get("qty"));

		put("c.json", "[{\"name\":\"c1\",\"qty\":4}]", 120);
		source.autoRun();
		assertEquals(List.of("a1", "a2", "b1", "c1"), names(source));
	}

	@Test
	void ftpAppendsNewFiles() throws Exception {
		appendsNewFiles(source("FTP", "Keep", "", "secret", "10"));
	}

	@Test
	void sftpAppendsNewFiles() throws Exception {
		appendsNewFiles(source("sFTP", "Keep", "Password", "secret", "10"));
	}

	@Test
	void sftpLogsInWithPrivateKey() throws Exception {
		Path key = root.resolve("id_rsa");
		Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(clientKey.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
		appendsNewFiles(source("sFTP", "Keep", "Private_Key", key.toString(), "10"));
	}

	@Test
	void firstRunLimitThenFthresEachRun() throws Exception {
		for (String mode : new String[] {"FTP", "sFTP"}) {
			folders();
			for (String name : new String[] {"c", "d", "e", "f"}) {
				put(name + ".json", "[{\"name\":\"" + name + "1\"}]", 0);
			}
			JSource source = source(mode, "Keep", "Password", "secret", "1");
			source.testConnection();
			int first = mode.equals("FTP") ? 2 : 5;
			assertEquals(first, names(source).stream().map(n -> n.charAt(0)).distinct().count(), mode);
			source.autoRun();
			assertEquals(first + 1, names(source).stream().map(n -> n.charAt(0)).distinct().count(), mode);
		}
	}

	@Test
	void wrongPasswordOrLimitGiveErrors() {
		assertEquals("FTP Error : Please validate setting", source("FTP", "Keep", "", "wrong", "10").testConnection().get("ERROR"));
		assertEquals("sFTP Error : Please validate setting", source("sFTP", "Keep", "Password", "wrong", "10").testConnection().get("ERROR"));
		assertEquals("sFTP Error : Invalid Limit", source("FTP", "Keep", "", "secret", "ten").testConnection().get("ERROR"));
		assertEquals("sFTP Error : Invalid Limit", source("sFTP", "Keep", "Password", "secret", "ten").testConnection().get("ERROR"));
	}

	@Test
	void sftpCheckClosesItsSessionWhenThePathIsMissing() throws Exception {
		assertFalse(new Validator().isWorkingsFTP("127.0.0.1", "/no-such-folder", "Password", "feed", "secret", download.toString()));
		for (int i = 0; i < 50 && !sftp.getActiveSessions().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(sftp.getActiveSessions().isEmpty());
	}

	@Test
	void deleteModeRemovesFetchedFiles() throws Exception {
		for (String mode : new String[] {"FTP", "sFTP"}) {
			folders();
			JSource source = source(mode, "Delete", "Password", "secret", "10");
			source.testConnection();
			put("c.json", "[{\"name\":\"c1\",\"qty\":4}]", 120);
			source.autoRun();
			assertEquals(List.of("a1", "a2", "b1", "c1"), names(source), mode);
			assertFalse(Files.list(in).findAny().isPresent(), mode);
		}
	}
}
