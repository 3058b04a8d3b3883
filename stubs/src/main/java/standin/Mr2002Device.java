/* Stand-in for a DS MR2002 digitizer behind its TCP data service (a device, none here). */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for a DS MR2002 digitizer behind its TCP data service: after the password and the
 * start command "(Sd0Y++)" it sends one frame a second (acknowledged by "(SdACK++)"): ',' 0x0D,
 * the BCD date and time (day month year ',' hour minute second ','), the start sample (16-bit) ',',
 * two message fields each ended by ',', then 50 samples of X Y Z, 3 bytes each (the low 20 bits:
 * two's complement to the serial reader, unsigned to the data service's), each triple ended by ','.
 * <pre>
 * Mr2002Device [-p port(2101)] [-i intervalMs] [-w password]
 * </pre>
 */
public class Mr2002Device extends Device {
	public static final int RATE = 50;
	String password = "(PASSWORD++)";
	public volatile int acks;

	public static void main(String[] args) throws IOException {
		Mr2002Device d = new Mr2002Device();
		java.util.List<String> rest = new java.util.ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-w"))
				d.password = args[++i];
			else
				rest.add(args[i]);
		}
		if (!rest.contains("-p")) {
			rest.add("-p");
			rest.add("2101");
		}
		run(d, rest.toArray(new String[0]));
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private static int bcd(int v) {
		return ((v / 10) << 4) | (v % 10);
	}

	/** The frame of second s, without the leading ','. */
	public byte[] frame(long s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(s * 1000);
		b.write(0x0D);
		b.write(bcd(c.get(Calendar.DAY_OF_MONTH)));
		b.write(bcd(c.get(Calendar.MONTH) + 1));
		b.write(bcd(c.get(Calendar.YEAR) - 2000));
		b.write(',');
		b.write(bcd(c.get(Calendar.HOUR_OF_DAY)));
		b.write(bcd(c.get(Calendar.MINUTE)));
		b.write(bcd(c.get(Calendar.SECOND)));
		b.write(',');
		b.write(0);
		b.write(0);
		b.write(',');
		b.write("GPS OK,".getBytes(), 0, 7);
		b.write("TST,".getBytes(), 0, 4);
		long n0 = (s - start) * RATE;
		for (int j = 0; j < RATE; j++) {
			for (int ch = 0; ch < 3; ch++) {
				int v = sample(ch, n0 + j) & 0xfffff;
				b.write(v >> 16);
				b.write(v >> 8);
				b.write(v);
			}
			b.write(',');
		}
		return b.toByteArray();
	}

	protected void serve(InputStream in, OutputStream out) throws IOException {
		byte[] login = (password + "(Sd0Y++)").getBytes();
		byte[] got = new byte[login.length];
		for (int n = 0; n < got.length;) {
			int r = in.read(got, n, got.length - n);
			if (r < 0)
				return;
			n += r;
		}
		if (!new String(got).equals(new String(login)))
			return;
		Thread reader = new Thread() {
			public void run() {
				try {
					byte[] ack = new byte[9];
					while (!stopped) {
						for (int n = 0; n < 9;) {
							int r = in.read(ack, n, 9 - n);
							if (r < 0)
								return;
							n += r;
						}
						acks++;
					}
				} catch (IOException ex) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		out.write(',');
		for (long s = start; !stopped; s++) {
			out.write(frame(s));
			out.flush();
			pause();
		}
	}
}
