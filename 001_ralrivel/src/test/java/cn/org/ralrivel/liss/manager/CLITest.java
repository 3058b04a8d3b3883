/*
 * Drives the cli bean from CLI.xml against a LISS server started for each test, then checks the
 * effects through a LissClient session. administersTheServer issues station, user, pool and
 * link-map commands and round-trips a configuration file, then reads every change back as user
 * bob. refusesAWrongPassword checks the exact text of a login refusal.
 */
package cn.org.ralrivel.liss.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

import standin.LissServer;

public class CLITest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LissServer server;

	@Before
	public void startServer() throws Exception {
		// The server is built with port 0, and every client later takes the port from getPort.
		server = new LissServer(0);
		server.addUser("root", "PASSWORD");
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	/** the cli bean of the shipped CLI.xml, pointed at the test server */
	private void cli(String... args) throws Exception {
		// A new bean factory per call gives each command a fresh CLI; only the port differs from
		// CLI.xml.
		CLI cli = (CLI) new XmlBeanFactory(new ClassPathResource("CLI.xml")).getBean("cli");
		cli.getLissClient().setPort(server.getPort());
		cli.ui(args);
	}

	@Test
	public void administersTheServer() throws Exception {
		cli("-Server", "-add", "-station", "GD/SHT", "GD/BJT");
		// GD/BJT is added and then deleted, so GD/SHT is the only station bob sees later.
		cli("-Server", "-delete", "-station", "GD/BJT");
		cli("-Server", "-add", "-user", "bob@127.0.0.1", "secret");
		cli("-Server", "-update", "-user", "bob@127.0.0.1", "-adds", "GD/SHT=0x7");
		cli("-Server", "-pool", "maxActive=5");
		cli("-Serial2Server", "-add", "-linkmap", "id=1", "tty=ttyS0");
		cli("-Serial2Server", "-update", "-linkmap", "id=1", "tty=ttyS1");
		// Link map 2 is added and then deleted; the setComServ2Server check below expects it gone.
		cli("-ComServ2Server", "-add", "-linkmap", "id=2", "host=127.0.0.1");
		cli("-ComServ2Server", "-delete", "-linkmap", "id=2");
		cli("-Server2Server", "p1", "-add", "-station", "GD/SHT");
		cli("-Server2Server", "p1", "-target", "host=127.0.0.1");

		File cfg = new File(tmp.getRoot(), "sbox-config.xml");
		FileOutputStream fos = new FileOutputStream(cfg);
		fos.write("<sbox-config><station code=\"GD/SHT\"/></sbox-config>".getBytes());
		fos.close();
		// Uploading the file and listing it back must give byte-identical content.
		cli("-update", "-config", cfg.getPath());
		File back = new File(tmp.getRoot(), "back.xml");
		cli("-list", "-config", back.getPath());
		assertArrayEquals(Files.readAllBytes(cfg.toPath()), Files.readAllBytes(back.toPath()));

		LissClient bob = new LissClient("127.0.0.1", server.getPort());
		bob.login("bob", "secret");
		assertArrayEquals(new String[] {"GD/SHT"}, bob.getAllStationCode());
		String user = bob.getUser("bob@127.0.0.1");
		assertTrue(user, user.contains("GD/SHT=0x7"));
		// Each list reply is matched by substring against the text the earlier commands set.
		assertTrue(bob.setServer("list").contains("pool maxActive=5"));
		assertTrue(bob.setSerial2Server("list").contains("linkmap id=1 tty=ttyS1"));
		assertFalse(bob.setComServ2Server("list").contains("id=2"));
		String p1 = bob.setServer2Server("p1 list");
		assertTrue(p1, p1.contains("TARGET host=127.0.0.1") && p1.contains("[GD/SHT]"));
		bob.quit();
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		LissClient c = new LissClient("127.0.0.1", server.getPort());
		try {
			c.login("root", "wrong");
			fail("logged in with a wrong password");
		} catch (LissException lEx) {
			// The message is compared in full, reply code included.
			assertEquals("530 Login incorrect", lEx.getMessage());
		}
	}
}
