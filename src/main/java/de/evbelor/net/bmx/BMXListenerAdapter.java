/*
 * Gives every IBMXListener callback an empty body, so a subclass overrides only the events it
 * handles and any other event is dropped without effect. Because the class is not abstract, each
 * method added to IBMXListener also needs an empty body here, or this class no longer compiles.
 */
package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.interfaces.IBMXListener;

/**
 * An IBMXListener that does nothing: extend it and override the events of interest.
 */
public class BMXListenerAdapter implements IBMXListener {

	/**
	 * A subclass that handles server answers overrides this and the answer methods below; the rest
	 * stay empty.
	 */
	@Override
	public void getSystem(int result, String data) {}

	@Override
	public void getTraceListe(BMXTelegram telegram) {}

	@Override
	public void setConfig(byte[] packet, int data_count) {}

	@Override
	public void getAutoListe(BMXBasicJobData jobData) {}

	@Override
	public void getAutoItem(BMXJobData jobData) {}

	@Override
	public void getAutoPossibility(LibID libid, String name) {}

	@Override
	public void storeAutoItem(byte[] id, String name) {}

	@Override
	public void addAutoItem(byte[] id, String name) {}

	@Override
	public void deleteAutoItem(byte[] id, String name) {}

	@Override
	public void changeAutoItem() {}

	@Override
	public void getCrypto(byte[] packet) {}

	@Override
	public void getTraceListeFiltered(short filter, BMXTelegram telegram) {}

	@Override
	public void rapData(byte state) {}

	@Override
	public void getAstroFunc(short sunrise, byte summertime, String sunset) {}

	@Override
	public void oneWireQueryDevices(String[] devices) {}

	/**
	 * A subclass that follows bus traffic overrides this; without an override every telegram is
	 * ignored.
	 */
	@Override
	public void getTelegram(BMXTelegram telegram) {}

	@Override
	public void addressTableStatus(int lines_status_counter, int lines_status_maximum) {}

	@Override
	public void addressTableCompleted() {}

	@Override
	public void socketConnectionOpened() {}

	@Override
	public void socketConnectionLost() {}

	@Override
	public void socketReconnecting() {}

	@Override
	public void socketConnectionEstablished() {}

	/**
	 * Without an override, a failed attempt to go online is not reported anywhere.
	 */
	@Override
	public void onlineFailed(BMXException e) {}

	@Override
	public void sentBMXData(byte[] packet) {}

	/**
	 * The exception is dropped unless a subclass overrides this.
	 */
	@Override
	public void socketDisconnectionFailed(Exception e) {}
}
