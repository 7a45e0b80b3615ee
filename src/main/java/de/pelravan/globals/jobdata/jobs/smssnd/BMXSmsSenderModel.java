/*
 * Converts the SMS sender job between a BMXJobData record and a model of four phones, eight input
 * values, a message text and delivery settings. setBMXJobData reads the parameter bytes with a
 * running offset: the variable-length phone and value blocks first, then a fixed-width tail of
 * text and numeric fields. Group address objects are then taken by position. getJobData writes the
 * bytes and adds the address objects in exactly that order, followed by reserved padding.
 */
package de.pelravan.globals.jobdata.jobs.smssnd;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.BMXValueModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;

public class BMXSmsSenderModel extends BMXJobModel {

	/**
	 * Calls the no-arg constructor first so the phone and value elements exist before they parse
	 * their slices.
	 */
	public BMXSmsSenderModel(BMXJobData objData) {
		this();
		this.setBMXJobData(objData);
	}

	/**
	 * Creates every element up front, because both parsing and serialization call into each slot
	 * of the two arrays.
	 */
	public BMXSmsSenderModel() {
		super();
		for (int i = 0; i < this.phones.length; i++) {
			this.phones[i] = new BMXGSMPhone();
		}
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = new BMXValueModel();
		}
	}

	@Override
	public void setBMXJobData(BMXJobData value) {
		super.setBMXJobData(value);
		int i = 0;
		// Byte 0 is the version and byte 1 the flags. Four phone blocks and eight value blocks
		// follow, each advancing c by the length the element reports.
		byte[] data = (value).getParam();
		int c = 0;
		this.version = data[c++] & 0xFF;
		this.flags = data[c++] & 0xFF;
		for (BMXGSMPhone p : this.phones) {
			c += p.setBMXJobData(data, c);
		}
		for (BMXValueModel p : this.values) {
			c += p.setBMXJobData(data, c);
		}
		// The text always takes 1024 bytes, so the offsets of the later fields do not depend on
		// the message length.
		this.text = ByteConv.byte2string(data, c, JOBS_SMSS_MAX_TEXT_LEN);
		c += JOBS_SMSS_MAX_TEXT_LEN;
		// With the text ending at offset T, the fields sit at these offsets: encoding at T,
		// maxRetries at T+2, maxLifetime at T+4, validity at T+6, the one-byte result formats at
		// T+8 and T+9, rateMax at T+10 and rateTime at T+12. The block ends at T+14.
		this.encoding = ByteConv.byte2short(data, c);
		c += 2;
		this.maxRetries = ByteConv.byte2short(data, c);
		c += 2;
		this.maxLifetime = ByteConv.byte2short(data, c);
		c += 2;
		this.gsmValidityPeriod = ByteConv.byte2short(data, c);
		c += 2;
		this.result1Format = data[c++] & 0xFF;
		this.result2Format = data[c++] & 0xFF;
		this.rateMax = ByteConv.byte2short(data, c);
		c += 2;
		this.rateTime = ByteConv.byte2short(data, c);
		c += 2;
		// eib addresses
		int pos = 0;
		// Positions: 0 is enable, 1 is start, 2 and 3 are the results, 4 to 11 the inputs, 12 to
		// 15 the phones and 16 to 19 reserved.
		this.objEnable = value.getEIBAddressObject2(pos++);
		this.objStart = value.getEIBAddressObject2(pos++);
		this.objResult1 = value.getEIBAddressObject2(pos++);
		this.objResult2 = value.getEIBAddressObject2(pos++);
		for (i = 0; i < JOBS_SMSS_MAX_VALUES; i++) {
			this.objInput[i] = value.getEIBAddressObject2(pos++);
		}
		for (i = 0; i < JOBS_SMSS_MAX_PHONES; i++) {
			this.objPhones[i] = value.getEIBAddressObject2(pos++);
		}
		for (i = 0; i < JOBS_SMSS_RESERVED_EOS_IN_V1; i++) {
			this.objReserved[i] = value.getEIBAddressObject2(pos++);
		}
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			bo.write(this.version);
			bo.write(this.flags);
			for (BMXGSMPhone p : this.phones) {
				p.getJobData(bo);
			}
			for (BMXValueModel p : this.values) {
				p.getJobData(bo);
			}
			// The text is written into a fixed 1024-byte field regardless of its length, which
			// keeps the following offsets where setBMXJobData expects them.
			bo.write(ByteConv.string2byteFixedLen(this.text, JOBS_SMSS_MAX_TEXT_LEN));
			// The reader advances two bytes per short, so each short2byte result must be exactly
			// two bytes or every later field shifts.
			bo.write(ByteConv.short2byte(this.encoding));
			bo.write(ByteConv.short2byte(this.maxRetries));
			bo.write(ByteConv.short2byte(this.maxLifetime));
			bo.write(ByteConv.short2byte(this.gsmValidityPeriod));
			bo.write(this.result1Format);
			bo.write(this.result2Format);
			bo.write(ByteConv.short2byte(this.rateMax));
			bo.write(ByteConv.short2byte(this.rateTime));
			// The reserved zero bytes close the parameter block; setBMXJobData does not read them.
			bo.write(new byte[JOBS_SMSS_RESERVED_BYTES_IN_V1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BMXJobData d = this.getJobData(BMXJobList.LIBID_SMS_SENDER, bo.toByteArray());
		// The order must match the reads in setBMXJobData, because a position decides what each
		// address object means.
		d.addEIBAddressObject2(this.objEnable);
		d.addEIBAddressObject2(this.objStart);
		d.addEIBAddressObject2(this.objResult1);
		d.addEIBAddressObject2(this.objResult2);
		for (int i = 0; i < JOBS_SMSS_MAX_VALUES; i++) {
			d.addEIBAddressObject2(this.objInput[i]);
		}
		for (int i = 0; i < JOBS_SMSS_MAX_PHONES; i++) {
			d.addEIBAddressObject2(this.objPhones[i]);
		}
		for (int i = 0; i < JOBS_SMSS_RESERVED_EOS_IN_V1; i++) {
			d.addEIBAddressObject2(this.objReserved[i]);
		}
		return d;
	}

	// ################################################################################
	// ##### CONSTANTS
	// ################################################################################

	public static final int JOBS_SMSS_MAX_VALUES = 8;
	public static final int JOBS_SMSS_MAX_PHONES = 4;
	/**
	 * One slot more than there are values: 8 + 1 = 9.
	 */
	public static final int JOBS_SMSS_MAX_REPLACEMENTS = JOBS_SMSS_MAX_VALUES + 1;
	public static final int JOBS_SMSS_OBMAX = 12;
	public static final int JOBS_SMSS_MAX_TEXT_LEN = 1024;
	public static final int JOBS_SMSS_VERSION = 1;
	public static final int JOBS_SMSS_RESERVED_BYTES_IN_V1 = 256;
	public static final int JOBS_SMSS_RESERVED_EOS_IN_V1 = 4;
	/**
	 * These are bit masks within the flags byte, which is stored and restored without being
	 * changed by this class.
	 */
	public static final int JOBS_SMSS_FLAG_SUM_STATUS_REPORT = 1;
	public static final int JOBS_SMSS_FLAG_TRY_MULTIPART_SMS = 2;

	// ################################################################################
	// ##### VARIABLES
	// ################################################################################

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objStart;
	private EIBAddressObject2 objResult1;
	private EIBAddressObject2 objResult2;
	private final EIBAddressObject2[] objInput = new EIBAddressObject2[JOBS_SMSS_MAX_VALUES];
	private final EIBAddressObject2[] objPhones = new EIBAddressObject2[JOBS_SMSS_MAX_PHONES];
	private final EIBAddressObject2[] objReserved = new EIBAddressObject2[JOBS_SMSS_RESERVED_EOS_IN_V1];
	private int version;
	private int flags;
	private final BMXGSMPhone[] phones = new BMXGSMPhone[JOBS_SMSS_MAX_PHONES];
	private final BMXValueModel[] values = new BMXValueModel[JOBS_SMSS_MAX_VALUES];
	private String text;
	private int encoding;
	private int maxRetries;
	private int maxLifetime;
	private int gsmValidityPeriod;
	private int result1Format;
	private int result2Format;
	private int rateMax;
	private int rateTime;

	public String getText() {
		return this.text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjStart() {
		return objStart;
	}

	public void setObjStart(EIBAddressObject2 objStart) {
		this.objStart = objStart;
	}

	public EIBAddressObject2 getObjResult1() {
		return objResult1;
	}

	public void setObjResult1(EIBAddressObject2 objResult1) {
		this.objResult1 = objResult1;
	}

	public EIBAddressObject2 getObjResult2() {
		return objResult2;
	}

	public void setObjResult2(EIBAddressObject2 objResult2) {
		this.objResult2 = objResult2;
	}

	public EIBAddressObject2 getObjInput(int i) {
		return this.objInput[i];
	}

	public void setObjInput(int i, EIBAddressObject2 value) {
		this.objInput[i] = value;
	}

	public EIBAddressObject2 getObjPhone(int i) {
		return this.objPhones[i];
	}

	public void setObjPhone(int i, EIBAddressObject2 value) {
		this.objPhones[i] = value;
	}

	/**
	 * Returns the live element, so edits made through it are serialized by the next getJobData. No
	 * setter exists, so the elements created in the constructor are never replaced.
	 */
	public BMXGSMPhone getPhone(int i) {
		return this.phones[i];
	}

	public BMXValueModel getValue(int i) {
		return this.values[i];
	}
}
