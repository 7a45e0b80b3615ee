package de.pelravan.globals.jobdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LibIDTest {

	@Test
	public void aJobListEntryMatchesTheReceiverOfItsTypeAndVersionOnly() {
		assertTrue(entry(BMXJobList.LIBID_TIMERECEIVER).getLibID().equals(BMXJobList.LIBID_TIMERECEIVER));
		assertFalse(entry(BMXJobList.LIBID_DATERECEIVER).getLibID().equals(BMXJobList.LIBID_TIMERECEIVER));
		LibID time = BMXJobList.LIBID_TIMERECEIVER;
		assertFalse(entry(new LibID(time.getMain(), time.getID(), time.getVersion() + 1)).getLibID().equals(time));
	}

	/** a job-list answer from its command word on: index 0, the LibID, name "Job" */
	private static BMXBasicJobData entry(LibID libID) {
		byte[] data = { 101, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'J', 'o', 'b', 0 };
		System.arraycopy(libID.getLibID(), 0, data, 6, 4);
		return new BMXBasicJobData(data);
	}
}
