/*
 * Saves lost-waveform rows through the Spring-wired service on a fresh test database, then checks
 * lookup by id and the per-day sums.
 */
package cn.org.ralrivel.jopens.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LostWaveformServiceDAOTest {

	@Test
	public void savesFindsAndSumsLostSecondsOfZChannels() throws Exception {
		JopensTestDB.create();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		try {
			LostWaveformService s = (LostWaveformService) ctx.getBean("lostWaveformService");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Expected sums: STA1 on the first day has BHZ 10 + 5 = 15, with its BHE 99 left out.
			// STA2 has SHZ 3, and STA1 on the next day has 7.
			String[][] rows = { { "2020-01-01 01:00:00", "STA1", "BHZ", "10" }, { "2020-01-01 05:00:00", "STA1", "BHZ", "5" },
					{ "2020-01-01 06:00:00", "STA1", "BHE", "99" }, { "2020-01-02 01:00:00", "STA1", "BHZ", "7" },
					{ "2020-01-01 02:00:00", "STA2", "SHZ", "3" } };
			LostWaveform first = null;
			for (String[] r : rows) {
				LostWaveform l = new LostWaveform();
				l.setStart(f.parse(r[0]));
				l.setSta(r[1]);
				l.setChan(r[2]);
				l.setSecond(Float.parseFloat(r[3]));
				LostWaveform saved = s.save(l);
				// Keeps the first saved row, 10 s on STA1 BHZ, for the lookup by id.
				first = first == null ? saved : first;
			}
			s.checkout();
			LostWaveform found = s.findById(first.getId());
			assertEquals("STA1", found.getSta());
			assertEquals(10f, found.getSecond(), 0);

			List<?> days = s.findByInterval(f.parse("2019-12-31 00:00:00"), f.parse("2020-02-01 00:00:00"), Mode.DAY);
			// The result has one row per day and station, ordered by day and then by station.
			assertEquals(3, days.size());
			assertArrayEquals(new Object[] { "2020-01-01", "STA1", 15.0 }, (Object[]) days.get(0));
			assertArrayEquals(new Object[] { "2020-01-01", "STA2", 3.0 }, (Object[]) days.get(1));
			assertArrayEquals(new Object[] { "2020-01-02", "STA1", 7.0 }, (Object[]) days.get(2));
			// The assertion expects null from findDelayByInterval with mode 1 on this data.
			assertNull(s.findDelayByInterval(f.parse("2019-12-31 00:00:00"), f.parse("2020-02-01 00:00:00"), 1));
		} finally {
			ctx.close();
		}
	}
}
