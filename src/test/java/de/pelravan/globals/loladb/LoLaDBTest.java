/*
 * Builds a LoLaDB for one EIS 5 address with 15-minute intervals and an empty buffer, feeds it
 * live telegrams and closes an interval. The 12-byte entry is then read back from the month file
 * through LoLaDBIO. The tests check the stored maximum or average, the removal of archives older
 * than three years, and that putItem refuses an item whose graph names match an earlier item's in
 * any order.
 */
package de.pelravan.globals.loladb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pelravan.globals.knx.datatype.DataType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoLaDBTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 15-minute database of an EIS 5 datapoint; the caller's buffer holds no older telegrams */
	private LoLaDB db(LoLaDBConfig.IntervalType type) throws IOException {
		LoLaDBConfigItem item = new LoLaDBConfigItem();
		item.setAddress(new int[] { 0x0901 });
		item.setDatapointType(DataType.DATATYPE_EIS5);
		item.setInterval(15);
		item.setIntervalType(type);
		// Because the buffer returns no telegrams and no nearest telegram, only the telegrams fed
		// in by interval count.
		return new LoLaDB(item, folder.getRoot(), new LoLaDBBuffer() {
			public QueryResultItem[] getTelegrams(int[] addr, long from, long to) {
				return new QueryResultItem[0];
			}

			public QueryResultItem getNearestTelegram(int[] addr, long time, NearestOptions option) {
				return null;
			}
		});
	}

	private static long june10(int hour, int minute) {
		return new GregorianCalendar(2024, Calendar.JUNE, 10, hour, minute).getTimeInMillis();
	}

	/** Feeds one telegram per value, 10:05, 10:06…, closes the interval ending 10:15 and returns its 12-byte entry as saved */
	private byte[] interval(LoLaDB db, double... values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			// The telegrams are one minute apart, starting at 10:05, so up to ten of them fall
			// inside the interval that ends at 10:15.
			db.handleLiveData(june10(10, 5 + i), DataType.getEis5().getData(values[i]));
		}
		long end = june10(10, 15);
		db.checkIntervalNow(new LoLaDBInterval(end));
		// the interval is computed and saved on the thread LoLaDB starts for it
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("LoLaDBInterval"))) {
			Thread.sleep(20);
		}
		LoLaDatabase saved = new LoLaDBIO(folder.getRoot()).load(2024, Calendar.JUNE);
		// Calendar.JUNE is 5, so the meta data counts months from 1.
		assertEquals(6, saved.getMeta().getMonth());
		// Each 15-minute slot of the month has a 12-byte entry at slot × 12, and the slot just
		// closed must be the last one written.
		int slot = new LoLaDBInterval(end).getMinuteOfMonth() / 15;
		assertEquals(slot, saved.getMeta().lastWrittenInterval);
		byte[] entry = Arrays.copyOfRange(saved.getData(), slot * 12, slot * 12 + 12);
		// The first four bytes, read big-endian, hold the end of the interval in whole seconds.
		assertEquals(end / 1000, ByteBuffer.wrap(entry).getInt());
		return entry;
	}

	@Test
	public void theMaximumOfAnIntervalGoesIntoTheMonthsArchive() throws Exception {
		byte[] entry = interval(db(LoLaDBConfig.IntervalType.MaxValue), 21.5, 23.0, 22.0);
		// 23.0 is the largest of the three values, and bytes 4 and 5 hold its two-byte EIS 5
		// encoding.
		assertArrayEquals(DataType.getEis5().getData(23.0), Arrays.copyOfRange(entry, 4, 6));
		assertTrue(new File(folder.getRoot(), "2024-06.loladb").isFile());
	}

	@Test
	public void aSingleTelegramAveragesToItsOwnValue() throws Exception {
		byte[] entry = interval(db(LoLaDBConfig.IntervalType.AverageValue), 20.0);
		// The average is stored as a four-byte float at offset 4; with one telegram it is that
		// telegram's value.
		assertEquals(20.0f, ByteBuffer.wrap(entry, 4, 4).getFloat(), 0);
	}

	@Test
	public void archivesOlderThanThreeYearsAreRemovedToTheMonth() throws Exception {
		// The month 37 months before the saved month is removed, while the one 36 months before is
		// kept.
		File older = folder.newFile("2021-05.loladb");
		File kept = folder.newFile("2021-06.loladb");
		interval(db(LoLaDBConfig.IntervalType.MaxValue), 20.0);
		assertFalse(older.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void anItemWhoseGraphNamesDifferOnlyInOrderIsADuplicateEvenWithANullName() {
		LoLaDBConfig config = new LoLaDBConfig();
		String[][] names = { { null, "a" }, { "a", null }, { null, "b" } };
		boolean[] put = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			LoLaDBConfigItem item = new LoLaDBConfigItem();
			item.addClGraphTraceitem(names[i][0]);
			item.addClGraphTraceitem(names[i][1]);
			put[i] = config.putItem(item);
		}
		// The second item repeats the first item's names in the other order, including the null,
		// so it is refused; the third differs by b and is added.
		assertArrayEquals(new boolean[] { true, false, true }, put);
	}
}
