/*
 * Checks that starting the logging deletes the oldest log by the time stamp in its file name
 * rather than by name order, and that the log list comes back newest first, headed by the log of
 * the current run.
 */
package de.pelravan.starter.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotationAndListFollowTheTimeNotTheName() throws Exception {
		// Pointing java.io.tmpdir at the temporary folder lets the logging find the
		// bab-starter/cached folder and the five files made below.
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		File folder = new File(tmp.getRoot(), "bab-starter/cached");
		folder.mkdirs();
		// by name, 31.12.2024 sorts before all the newer ones
		for (String stamp : new String[] { "31122024100000", "01012025100000", "15062025100000", "30062025100000", "02072025100000" }) {
			new File(folder, "starter-" + stamp + ".log").createNewFile();
		}

		Logging.initLogging();

		assertFalse("the oldest went", new File(folder, "starter-31122024100000.log").exists());
		List<String> listed = new ArrayList<>();
		for (LogFile log : Logging.getLogFiles()) {
			listed.add(new SimpleDateFormat("yyyy-MM-dd").format(log.getTime()));
		}
		// The expected order follows the stamps: the log of today comes first, then 02.07 before
		// 30.06, although by name "02..." is the lowest of the four files left.
		assertEquals(List.of(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "2025-07-02", "2025-06-30", "2025-06-15", "2025-01-01"), listed);
	}
}
