/*
 * Command-line front end that turns one set of arguments into calls on a LissClient. main loads
 * logging settings, builds a Spring bean factory from CLI.xml and fetches the "cli" bean, whose
 * lissClient must already be set when ui runs. ui declares the options with Apache Commons CLI and
 * parses them. It first handles an optional XML config download or upload, then picks one branch
 * by main type (-Server, -Serial2Server, -ComServ2Server, -Server2Server) and operation (-add,
 * -delete, -list, -update). Most branches flatten key/value arguments into one command string per
 * client call, and ui always ends by calling quit on the client unless it exits early or throws.
 */
package cn.org.ralrivel.liss.manager;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class CLI {
	static Logger logger = Logger.getLogger(CLI.class);

	/**
	 * Holds the bean factory built in main; it is set once there and not read anywhere else in
	 * this class.
	 */
	static XmlBeanFactory factory;

	/**
	 * Connection used by ui for every server command; ui calls it without null checks, so it must
	 * be supplied before ui runs.
	 */
	private LissClient lissClient;

	public LissClient getLissClient() {
		return lissClient;
	}

	/**
	 * Lets the client be supplied from outside, such as by the bean factory used in main, before
	 * ui is called.
	 */
	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	/**
	 * Parses args and performs one XML config transfer and/or one server command; exceptions from
	 * parsing or from the client propagate to the caller, and then quit is not reached.
	 */
	public void ui(String[] args) throws Exception {

		// create the Options
		Options options = new Options();

		Option help = new Option("help", "print this message");

		Option add = new Option("add", "add operation");
		Option delete = new Option("delete", "delete operation");
		Option list = new Option("list", "list operation");
		Option update = new Option("update", "update operation");

		// Options in one OptionGroup are mutually exclusive: Commons CLI rejects a command line
		// naming two of them, so only one of add, delete, list and update can be given.
		OptionGroup operationGroup = new OptionGroup();
		operationGroup.addOption(add).addOption(delete).addOption(list).addOption(update);

		// =====================================================================
		// -config sbox-config.xml

		OptionBuilder.withArgName("sbox-config.xml");
		// One required argument, the local file path that -list writes to or -update reads from.
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("XML config file, sbox-config.xml");
		Option config = OptionBuilder.create("config");

		// =====================================================================
		// station object
		OptionBuilder.withArgName("stn0 stn1 ...");
		// Values are optional, so -station may appear bare, as in -Server -list -station, which
		// lists all stations instead of naming some.
		OptionBuilder.hasOptionalArgs();
		OptionBuilder.withDescription("station");
		Option station = OptionBuilder.create("station");

		// =====================================================================
		// user object
		OptionBuilder.withArgName("user@ipaddress");
		// -user takes several values; -add needs exactly two (the user, then a second value passed
		// on to addUser), while -delete and -list use only the first.
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("user");
		Option user = OptionBuilder.create("user");

		// =====================================================================
		// Server establishment options
		// -Server -add -user user@ipaddress enable YES ...
		OptionBuilder.withArgName("enable YES ...");
		// No value separator here, so pairs must be separate tokens: -buffer enable YES reaches
		// the Server branch as values enable, YES and becomes "buffer  enable=YES".
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("Server Buffer");
		Option buffer = OptionBuilder.create("buffer");

		OptionBuilder.withArgName("JDBCDriver s1  ...");
		OptionBuilder.hasArgs();
		// withValueSeparator splits a token on '=' by default, so the values array alternates key
		// and value whether the user writes a=b or a b.
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("connection Pool");
		Option pool = OptionBuilder.create("pool");

		OptionBuilder.withArgName("sendBufferSize num  ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("set socket buffer size.");
		Option socketBuffer = OptionBuilder.create("socketBuffer");

		OptionBuilder.withArgName("property=value");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("use value for given property");
		// Not in any group, so -props can be combined with a main type and with -user or -target;
		// because branches test it before -target, it takes precedence when both are given.
		Option props = OptionBuilder.create("props");

		OptionBuilder.withArgName("host liss.example port 5000 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("The source of Server");
		// Accepts host liss.example or host=liss.example; both forms give the values host,
		// liss.example for the pairing loop.
		Option source = OptionBuilder.create("source");
		
		OptionBuilder.withArgName("host=liss.example port=5000 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("The target of Server");
		Option target = OptionBuilder.create("target");

		OptionBuilder.withArgName("id=1 tty=tty0 commParam=cp0 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("linkmap of Serial or ComServ");
		Option linkmap = OptionBuilder.create("linkmap");

		OptionBuilder.withArgName("stn0=chanMask0 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("add station to specified user");
		// Pairs of station and channel mask: -adds s1=3 gives the values s1, 3 and the text " adds
		// s1=3" for modifyUser.
		Option adds = OptionBuilder.create("adds");

		OptionBuilder.withArgName("stn0 stn1 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("delete station to specified user");
		// A plain list with no pairing: every value is sent, so -dels s1 s2 gives " dels s1 s2".
		Option dels = OptionBuilder.create("dels");

		// Object-type options exclude one another, so a command names at most one of them; adds,
		// dels and props stay outside the groups so they can accompany -user.
		OptionGroup typeGroup = new OptionGroup();
		typeGroup.addOption(config).addOption(station).addOption(user).addOption(buffer).addOption(socketBuffer)
				.addOption(pool).addOption(source).addOption(target).addOption(linkmap);

		// =====================================================================
		// main type ,-Server -Serial2Server
		OptionBuilder.withArgName("Server config");
		OptionBuilder.withDescription("Server config");
		// Takes no argument; it only selects the Server branch below.
		Option server = OptionBuilder.create("Server");

		OptionBuilder.withArgName("profile name");
		// Exactly one value, the profile name that prefixes most Server2Server command strings.
		OptionBuilder.hasArgs(1);
		OptionBuilder.withDescription("Server2Server config");
		Option server2Server = OptionBuilder.create("Server2Server");

		OptionBuilder.withArgName("Serial to Server");
		OptionBuilder.withDescription("Serial2Server config");
		Option serial2Server = OptionBuilder.create("Serial2Server");

		OptionBuilder.withArgName("Comserv to Server");
		OptionBuilder.withDescription("Comserv2Server config");
		Option comServ2Server = OptionBuilder.create("ComServ2Server");

		// Chooses which dispatch branch runs; the branches are tested in the order Server,
		// Serial2Server, ComServ2Server, Server2Server.
		OptionGroup mainType = new OptionGroup();
		mainType.addOption(config).addOption(server).addOption(server2Server).addOption(serial2Server)
				.addOption(comServ2Server);

		options.addOption(help).addOptionGroup(operationGroup).addOptionGroup(mainType).addOptionGroup(typeGroup)
				.addOption(adds).addOption(dels).addOption(props);

		CommandLineParser parser = new BasicParser();
		// Parse errors (unknown option, two options from one group, missing argument) throw here,
		// before the help check, so they never print the usage text.
		CommandLine cmd = parser.parse(options, args);

		// With no arguments or -help, usage is printed and the JVM exits with status -1, so
		// nothing else runs and quit is not called.
		if (args.length == 0 || cmd.hasOption("help")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("CLI", options);
			System.exit(-1);

		}

		// process XML config
		if (cmd.hasOption(list.getOpt()) && cmd.hasOption(config.getOpt())) {
			// -list -config F downloads the server's XML config into file F, and -update -config F
			// uploads F; this runs before, and independently of, the main-type dispatch.
			String param = cmd.getOptionValue(config.getOpt());
			logger.info(new StringBuffer("Downloading sbox-config to ").append(param).append(" ...").toString());
			// Creates or truncates the file before the download starts.
			FileOutputStream fos = new FileOutputStream(param);
			lissClient.getXmlConfig(fos);
			logger.info("Download sbox-config succeed.");
		}

		else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(config.getOpt())) {
			String param = cmd.getOptionValue(config.getOpt());
			logger.info(new StringBuffer("Uploading sbox-config to ").append(param).append(" ...").toString());
			FileInputStream fin = new FileInputStream(param);
			lissClient.setXmlConfig(fin);
			logger.info("Uploading sobx-config succeed.");
		}

		/*>>>>>>>>>>>> process Server operation <<<<<<<<<<<<*/
		if (cmd.hasOption(server.getOpt())) {
			// pool
			if (cmd.hasOption(pool.getOpt())) {
				// Tests run in order and pool, buffer and socketBuffer come first whatever the
				// operation, so -Server -list -pool x=1 updates the pool instead of listing.
				logger.info("Updating Connection Pool...");
				String[] params = cmd.getOptionValues(pool.getOpt());
				StringBuffer buf = new StringBuffer("pool ");
				// Values are taken two at a time and integer division drops an odd trailing value:
				// values maxActive,5,minIdle,1 give "pool  maxActive=5 minIdle=1".
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				// substring(0) yields the buffer's contents as a String; the reply from setServer
				// is not used here.
				lissClient.setServer(buf.substring(0));
				logger.info("Update Connection Pool success");
			}

			// buffer
			else if (cmd.hasOption(buffer.getOpt())) {
				logger.info("Updating buffer option...");
				String[] params = cmd.getOptionValues(buffer.getOpt());
				StringBuffer buf = new StringBuffer("buffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setServer(buf.substring(0));
				logger.info("Update buffer option success");
			}

			// socketBuffer
			else if (cmd.hasOption(socketBuffer.getOpt())) {
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setServer(buf.substring(0));
				logger.info("Update socketbuffer option success");
			}

			else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(station.getOpt())) {
				// Station codes go to the client as an array, with no command string built.
				lissClient.addStation(cmd.getOptionValues(station.getOpt()));
				logger.info("Add station operation success");
			}
			else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(station.getOpt())) {
				lissClient.deleteStation(cmd.getOptionValues(station.getOpt()));
				logger.info("Delete station operation success");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(user.getOpt())) {
				String[] params = cmd.getOptionValues(user.getOpt());
				// Any count other than two only logs a message; no user is added and no exception
				// is raised.
				if (params.length != 2) {
					logger.info("Syntax in -user option");
				} else {
					logger.info(new StringBuffer("Adding user ").append(params[0]).toString());
					lissClient.addUser(params[0], params[1]);
					logger.info(new StringBuffer("Add user ").append(params[0]).append(" succeed.").toString());
				}
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(user.getOpt())) {
				String param = cmd.getOptionValue(user.getOpt());
				logger.info(new StringBuffer("Deleting user ").append(param).toString());
				lissClient.deleteUser(param);
				logger.info(new StringBuffer("Delete user ").append(param).append(" succeed.").toString());
			} else if (cmd.hasOption(list.getOpt()) && cmd.hasOption(station.getOpt())) {
				// Each station code is appended after a space, so an empty array logs just the
				// label.
				String[] stns = lissClient.getAllStationCode();
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < stns.length; i++) {
					buf.append(' ');
					buf.append(stns[i]);
				}
				logger.info(new StringBuffer("Total stations: ").append(buf).toString());
			} else if (cmd.hasOption(list.getOpt()) && cmd.hasOption(user.getOpt())) {
				String param = cmd.getOptionValue(user.getOpt());
				logger.info(new StringBuffer("Listing user ").append(param).toString());
				logger.info(lissClient.getUser(param));
				logger.info(new StringBuffer("List user ").append(param).append(" succeed.").toString());
			}
			else if (cmd.hasOption(list.getOpt())) {
				logger.info("listing server config...");
				logger.info(lissClient.setServer("list"));
				logger.info("list server config succeed.");
			}
			// user - dels adds props
			else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(user.getOpt())) {
				// props, adds and dels are handled independently: each one present sends its own
				// modifyUser call, in that order, so one command can make up to three changes.
				String usr = cmd.getOptionValue(user.getOpt());
				logger.info(new StringBuffer("modifing the props for user ").append(usr).toString());
				if (cmd.hasOption(props.getOpt())) {
					String[] params = cmd.getOptionValues(props.getOpt());
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < params.length / 2; i++) {
						buf.append(' ');
						buf.append(params[i * 2 + 0]);
						buf.append('=');
						buf.append(params[i * 2 + 1]);
					}
					// The props text starts with a space: -props a=1 b=2 sends " a=1 b=2".
					lissClient.modifyUser(usr, buf.substring(0));
					logger.info(new StringBuffer("modified the props for user ").append(usr).append(" succeeded.")
							.toString());
				}
				if (cmd.hasOption(adds.getOpt())) {
					logger.info(new StringBuffer("Adding station to user ").append(usr).toString());
					String[] params = cmd.getOptionValues(adds.getOpt());
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < params.length / 2; i++) {
						buf.append(' ');
						buf.append(params[i * 2 + 0]);
						buf.append('=');
						buf.append(params[i * 2 + 1]);
					}
					// The leading " adds" plus the space-led pairs gives, for example, " adds s1=3
					// s2=5".
					lissClient.modifyUser(usr, new StringBuffer(" adds").append(buf.substring(0)).toString());
					logger.info(new StringBuffer("add ").append(buf.substring(0)).append(" to user ").append(usr)
							.append(" succeed.").toString());
				}
				if (cmd.hasOption(dels.getOpt())) {
					logger.info(new StringBuffer("Deleting station to user ").append(usr).toString());
					String[] params = cmd.getOptionValues(dels.getOpt());
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < params.length; i++) {
						buf.append(' ');
						buf.append(params[i]);
					}
					// Unlike adds, every dels value is appended singly, so an odd count loses
					// nothing.
					lissClient.modifyUser(usr, new StringBuffer(" dels").append(buf.substring(0)).toString());
					logger.info(new StringBuffer("Delete ").append(buf.substring(0)).append(" for user ").append(usr)
							.append(" succeed.").toString());
				}
				logger.info("set User properties:");
			}
		}
		/*>>>>>>>>>>>> process Serial2Server operation <<<<<<<<<<<<*/
		else if (cmd.hasOption(serial2Server.getOpt())) {
			// list
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Serial2Server config:");
				// Sending "list" makes the client return the current config, which is logged.
				logger.info(lissClient.setSerial2Server("list"));
				logger.info("List Serial2Server config succeed.");
			} else if (cmd.hasOption(socketBuffer.getOpt())) {
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setSerial2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			} else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Serial2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				// Each command string starts with a word naming the action (SET, TARGET,
				// addLinkmap, modifyLinkmap, deleteLinkmap); -props a=1 b=2 gives "SET  a=1 b=2".
				StringBuffer buf = new StringBuffer("SET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Set Serial2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Serial2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				StringBuffer buf = new StringBuffer("TARGET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Set Serial2Server target succeed.");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Adding linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				// -add -linkmap id=1 tty=tty0 gives "addLinkmap  id=1 tty=tty0"; the modify and
				// delete cases pair values the same way under their own leading word.
				StringBuffer buf = new StringBuffer("addLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Add linkmap succeed.");
			} else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("modifing linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("modifyLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Modify linkmap succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Deleting linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("deleteLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Delete linkmap succeed.");
			}

		}

		/*>>>>>>>>>>>> process Comserv2Server operation <<<<<<<<<<<<*/
		else if (cmd.hasOption(comServ2Server.getOpt())) {
			// list
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Comserv2Server config:");
				// The same command set as Serial2Server, with each string sent through
				// setComServ2Server instead.
				logger.info(lissClient.setComServ2Server("list"));
				logger.info("List Comserv2Server config succeed.");
			} else if (cmd.hasOption(socketBuffer.getOpt())) {
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setComServ2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			} else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Comserv2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				StringBuffer buf = new StringBuffer("SET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Set Comserv2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Comserv2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				StringBuffer buf = new StringBuffer("TARGET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Set Comserv2Server target succeed.");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Adding linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("addLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Add linkmap succeed.");
			} else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Modifing linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("modifyLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Modify linkmap succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Deleting linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("deleteLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Delete linkmap succeed.");
			}
		}

		/*>>>>>>>>>>>> process Server2Server operation <<<<<<<<<<<<*/
		else if (cmd.hasOption(server2Server.getOpt())) {
			// String.valueOf turns a null profile into the text "null" instead of throwing; each
			// command below except socketBuffer starts with the profile name.
			String profile = cmd.getOptionValue(server2Server.getOpt());
			// list
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Server2Server config:");
				// -Server2Server p1 -list sends "p1 list".
				logger.info(lissClient.setServer2Server(new StringBuffer(String.valueOf(profile)).append(" list")
						.toString()));
				logger.info("List Server2Server config succeed.");
			} else if (cmd.hasOption(socketBuffer.getOpt())) {
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				// This socketBuffer string is sent without the profile prefix the other
				// Server2Server commands carry.
				lissClient.setServer2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			} else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Server2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				// With profile p1, -props a=1 gives "p1 SET  a=1".
				StringBuffer buf = new StringBuffer(new StringBuffer(String.valueOf(profile)).append(" SET ").toString());
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Server2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				StringBuffer buf = new StringBuffer(new StringBuffer(String.valueOf(profile)).append(" TARGET ")
						.toString());
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server target succeed.");
			} else if (cmd.hasOption(source.getOpt())) {
				logger.info("Setting Server2Server source:");
				String[] params = cmd.getOptionValues(source.getOpt());
				// With profile p1, -source host=h port=5000 gives "p1 SOURCE  host=h port=5000".
				StringBuffer buf = new StringBuffer(new StringBuffer(String.valueOf(profile)).append(" SOURCE ")
						.toString());
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2 + 0]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server SOURCE succeed.");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(station.getOpt())) {
				logger.info("Adding station");
				String[] params = cmd.getOptionValues(station.getOpt());
				StringBuffer buf = new StringBuffer(new StringBuffer(String.valueOf(profile)).append(" addStation ")
						.toString());
				// Station values are sent one by one, unpaired: profile p1 with -station s1 s2
				// gives "p1 addStation  s1 s2".
				for (int i = 0; i < params.length; i++) {
					buf.append(' ');
					buf.append(params[i]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Add station succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(station.getOpt())) {
				logger.info("Deleting station");
				String[] params = cmd.getOptionValues(station.getOpt());
				StringBuffer buf = new StringBuffer(new StringBuffer(String.valueOf(profile)).append(" deleteStation ")
						.toString());
				for (int i = 0; i < params.length; i++) {
					buf.append(' ');
					buf.append(params[i]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Delete station succeed.");
			}
		}

		// Reached after every branch, including when no branch matched; an exception anywhere
		// above skips it.
		lissClient.quit();
	}

	/**
	 * CLI.xml is read as a file path relative to the working directory, and the bean named cli
	 * must be a CLI or the cast throws ClassCastException.
	 */
	public static void main(String[] args) throws Exception {

		Log4jConfig.loadForMain("CLI.properties");

		Resource res = new FileSystemResource("CLI.xml");
		factory = new XmlBeanFactory(res);
		CLI cli = (CLI) factory.getBean("cli");
		cli.ui(args);
	}
}
