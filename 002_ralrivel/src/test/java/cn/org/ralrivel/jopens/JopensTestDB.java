/*
 * Prepares the database and files the jopens tests run against, and builds a small dataless SEED
 * model for them. create() rebuilds a MariaDB database from the schema resource and only then sets
 * the jopens.jdbc.url system property, so it must run before the tests build their Spring context.
 * copyToWorkingFolder() places resources where the programs look for them. dataless() returns an
 * in-memory volume that the SEED tests write and read back.
 */
package cn.org.ralrivel.jopens;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Blockette010;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Blockette052;
import cn.org.ralrivel.jopens.entity.seed.Blockette053;
import cn.org.ralrivel.jopens.entity.seed.Blockette058;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.ComplexError;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.VolumeIndex;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The tests' own event database, made afresh from the shipped schema; the jopens settings are
 * pointed at it.
 */
public class JopensTestDB {

	/**
	 * Server address without a database name; create() appends the name to form the JDBC URL.
	 */
	public static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
	public static final String NAME = "ralrivel_jopens_test";

	public static void create() throws Exception {
		create(NAME);
	}

	/**
	 * Makes the database of this name afresh and points the jopens settings at it.
	 */
	public static void create(String name) throws Exception {
		InputStream in = JopensTestDB.class.getResourceAsStream("/jopens-schema.sql");
		// The \A delimiter makes next() return the whole stream as one token. The multiline regex
		// then blanks every line starting with --, so a ';' inside a comment cannot split a
		// statement.
		String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
		in.close();
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			// Dropping first means every run starts from an empty schema, whatever an earlier run
			// left behind.
			st.execute("drop database if exists " + name);
			st.execute("create database " + name + " character set utf8mb4");
			// USE makes the schema's unqualified statements land in the new database.
			st.execute("use " + name);
			// Splitting on ';' requires that no statement carry a semicolon inside a literal;
			// blank pieces, such as the one after the last ';', are skipped.
			for (String s : sql.split(";")) {
				if (!s.trim().isEmpty()) {
					st.execute(s);
				}
			}
		}
		// Set last, so the property names a database whose tables already exist.
		System.setProperty("jopens.jdbc.url", URL + name);
	}

	/**
	 * Copies a shipped Spring file into the working folder, where the programs read it; the copy is
	 * removed when the JVM ends.
	 */
	public static void copyToWorkingFolder(String name) throws Exception {
		File f = new File(name);
		// REPLACE_EXISTING overwrites a copy left by an earlier run; the target path is relative
		// to the working folder.
		Files.copy(JopensTestDB.class.getResourceAsStream("/" + name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		f.deleteOnExit();
	}

	/**
	 * A dataless of network net with one station per code, at (30+i, 110+i, 100·i m), each with
	 * a BHZ channel: sensitivity at stage 0, one zero and two poles at stage 1.
	 */
	public static Dataless dataless(String net, String... stations) {
		Dataless dl = new Dataless();
		VolumeIndex vi = new VolumeIndex();
		vi.setBlockette010(new Blockette010());
		// The value 12 is the power of two of the record length: 2^12 = 4096 bytes, the record
		// size DatalessTest checks.
		vi.getBlockette010().setLogicalRecordLength(12);
		vi.getBlockette010().setStartTime(new Timestamp(0));
		dl.setVolumeIndex(vi);
		SeedConfig sc = new SeedConfig();
		sc.setAbbreviation(new Abbreviation());
		// One instrument abbreviation is shared, so every channel below points to the same
		// Blockette033 object.
		Blockette033 inst = new Blockette033();
		inst.setDescription("broadband seismometer");
		sc.getAbbreviation().getBlockette033().add(inst);
		for (int i = 0; i < stations.length; i++) {
			Station s = new Station();
			s.setBlockette050(new Blockette050());
			s.getBlockette050().setNetworkCode(net);
			s.getBlockette050().setStation(stations[i]);
			// Index i moves each station one degree further; the second station sits at (31, 111,
			// 100 m).
			s.getBlockette050().setLatitude(30 + i);
			s.getBlockette050().setLongitude(110 + i);
			s.getBlockette050().setElevation(100 * i);
			Channel c = new Channel();
			c.setStation(s);
			c.setBlockette052(new Blockette052());
			c.getBlockette052().setLocation("00");
			c.getBlockette052().setChannel("BHZ");
			c.getBlockette052().setSampleRate(100);
			c.getBlockette052().setInstrument(inst);
			Response r0 = new Response();
			r0.setBlockette058(new Blockette058());
			r0.getBlockette058().setSensitivity(1.5e9);
			r0.getBlockette058().setFreq(1);
			Response r1 = new Response();
			r1.setStage(1);
			r1.setBlockette053(new Blockette053());
			r1.getBlockette053().setZeros(Arrays.asList(new ComplexError(0, 0, 0, 0)));
			r1.getBlockette053().setPoles(Arrays.asList(new ComplexError(-0.037, 0.037, 0, 0), new ComplexError(-0.037, -0.037, 0, 0)));
			c.getResponse().add(r0);
			c.getResponse().add(r1);
			s.getChannel().add(c);
			sc.getStation().add(s);
		}
		dl.setSeedConfig(sc);
		return dl;
	}
}
