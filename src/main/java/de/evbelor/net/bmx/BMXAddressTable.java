package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;

import java.util.TreeMap;

/**
 * The newest telegram per group address, as the BMX server's address table holds it: filled
 * from the table the server sends on request and kept up to date with every telegram received.
 * Only telegrams that carry a value count (answers, switches and errors, the functions
 * EIBAddressObject2 keeps); requests don't. The end-of-table telegram (address 0) is no entry.
 */
public class BMXAddressTable {

	private final TreeMap<Integer, BMXTelegram> table = new TreeMap<Integer, BMXTelegram>();
	private boolean completed = false;

	/**
	 * keeps the telegram if it is newer than the one known for its address
	 * 
	 * @param tele
	 */
	public synchronized void insertTelegram(BMXTelegram tele) {
		if (tele == null || tele.getAddress() == 0) return;
		int fkt = tele.getStatusFunction();
		if (fkt != 1 && fkt != 2 && fkt != 5 && fkt != 6 && fkt != 7) return;

		BMXTelegram known = table.get(tele.getAddress());
		if (known == null || known.getDate() <= tele.getDate()) table.put(tele.getAddress(), tele);
	}

	/**
	 * @param address
	 * @return the newest telegram for the address, null if none is known
	 */
	public synchronized BMXTelegram getTelegramForAddress(int address) {
		return table.get(address);
	}

	/**
	 * @return all entries, ordered by address
	 */
	public synchronized BMXTelegram[] getCompleteTable() {
		return table.values().toArray(new BMXTelegram[0]);
	}

	/**
	 * the server has sent the whole table
	 */
	public synchronized void addressTableCompleted() {
		completed = true;
	}

	public synchronized boolean isCompleted() {
		return completed;
	}
}
