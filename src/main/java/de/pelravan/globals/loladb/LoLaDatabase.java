package de.pelravan.globals.loladb;

/**
 * One monthly archive of a datapoint as LoLaDBIO saves it: the meta info (meta.json) and the
 * entries (data.bin).
 */
public class LoLaDatabase {

	private LoLaDBMetaInfo meta;
	private byte[] data;

	public LoLaDBMetaInfo getMeta() {
		return meta;
	}

	public void setMeta(LoLaDBMetaInfo meta) {
		this.meta = meta;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Year and 1-based month of the archive, and what was written to it; -1 marks nothing written
	 * yet. byteArrayPointer is the next free byte of a real-time archive.
	 */
	public static class LoLaDBMetaInfo {
		private int year;
		private int month;
		public int firstWrittenInterval = -1;
		public int lastWrittenInterval = -1;
		public long firstWrittenMillis = -1;
		public long lastWrittenMillis = -1;
		public int byteArrayPointer = 0;

		public LoLaDBMetaInfo(int year, int month) {
			this.year = year;
			this.month = month;
		}

		public int getYear() {
			return year;
		}

		public int getMonth() {
			return month;
		}
	}
}
