/*
 * Converts the SMS receiver job between a BMXJobData record and an editable model of eight phones
 * and sixteen text patterns. setBMXJobData reads the parameter bytes with a running offset. Each
 * phone and pattern reads its own slice and returns how many bytes it consumed, and the address
 * objects are then taken by position. getJobData writes the same fields in the same order, appends
 * reserved padding and adds the address objects in the same sequence, so the two methods must
 * change together.
 */
package de.pelravan.globals.jobdata.jobs.smsrecv;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.smssnd.BMXGSMPhone;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.io.ByteArrayOutputStream;

public class BMXSmsReceiverModel extends BMXJobModel {

	/**
	 * Calls the no-arg constructor first so every element exists before data is read into it.
	 */
	public BMXSmsReceiverModel(BMXJobData objData) {
		this();
		this.setBMXJobData(objData);
	}

	/**
	 * Fills each slot before any parsing, because setBMXJobData and getJobData call methods on
	 * every element.
	 */
	public BMXSmsReceiverModel() {
		super();
		for (int i = 0; i < this.phones.length; i++) {
			this.phones[i] = new BMXGSMPhone();
		}
		for (int i = 0; i < this.pattern.length; i++) {
			this.pattern[i] = new BMXSmsReceiverPattern();
		}
	}

	@Override
	public void setBMXJobData(BMXJobData value) {
		super.setBMXJobData(value);
		int i = 0;
		// Byte 0 is the version and byte 1 the flags, both read unsigned; the phone blocks and
		// then the pattern blocks follow.
		byte[] data = (value).getParam();
		int c = 0;
		this.version = data[c++] & 0xFF;
		this.flags = data[c++] & 0xFF;
		for (BMXGSMPhone p : this.phones) {
			c += p.setBMXJobData(data, c);
		}
		for (BMXSmsReceiverPattern p : this.pattern) {
			c += p.setBMXJobData(data, c);
		}
		// eib addresses
		int pos = 0;
		// Positions: 0 is enable, 1 to 16 the patterns, 17 to 24 the phone enables and 25 to 28
		// reserved, matching the add order in getJobData.
		this.objEnable = value.getEIBAddressObject2(pos++);
		for (i = 0; i < JOBS_SMSR_MAX_PATTERNS; i++) {
			this.objPattern[i] = value.getEIBAddressObject2(pos++);
		}
		for (i = 0; i < JOBS_SMSR_MAX_PHONES; i++) {
			this.objPhoneEnable[i] = value.getEIBAddressObject2(pos++);
		}
		for (i = 0; i < JOBS_SMSR_RESERVED_EOS_IN_V1; i++) {
			this.objReserved[i] = value.getEIBAddressObject2(pos++);
		}
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// auto set acceptAll flags: cleared as soon as any phone has flag 4 set
		boolean acceptAll = true;
		for (BMXGSMPhone p : this.phones) {
			if (p.getFlag(4)) {
				acceptAll = false;
				break;
			}
		}
		// The accept-all bit is recomputed on every serialization, so a value set through setFlags
		// for bit 1 is overwritten.
		this.setFlag(JOBS_SMSR_FLAG_ACCEPT_ALL_PHONES, acceptAll);
		try {
			bo.write(this.version);
			bo.write(this.flags);
			int c = bo.size();
			for (BMXGSMPhone p : this.phones) {
				p.getJobData(bo);
			}
			c = bo.size();
			for (BMXSmsReceiverPattern p : this.pattern) {
				p.getJobData(bo);
			}
			// The 256 zero bytes are written but never read back, because setBMXJobData stops
			// after the last pattern.
			bo.write(new byte[JOBS_SMSR_RESERVED_BYTES_IN_V1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BMXJobData d = this.getJobData(BMXJobList.LIBID_SMS_RECEIVER, bo.toByteArray());
		// The order must match the reads in setBMXJobData, since reordering these loops shifts
		// every index.
		d.addEIBAddressObject2(this.objEnable);
		for (int i = 0; i < JOBS_SMSR_MAX_PATTERNS; i++) {
			d.addEIBAddressObject2(this.objPattern[i]);
		}
		for (int i = 0; i < JOBS_SMSR_MAX_PHONES; i++) {
			d.addEIBAddressObject2(this.objPhoneEnable[i]);
		}
		for (int i = 0; i < JOBS_SMSR_RESERVED_EOS_IN_V1; i++) {
			d.addEIBAddressObject2(this.objReserved[i]);
		}
		return d;
	}

	// #####################################################################################################################
	// ##### CONSTANTS #####
	public static final int JOBS_SMSR_VERSION = 1;
	public static final int JOBS_SMSR_RESERVED_BYTES_IN_V1 = 256;
	public static final int JOBS_SMSR_RESERVED_EOS_IN_V1 = 4;
	public static final int JOBS_SMSR_MAX_PHONES = 8;
	public static final int JOBS_SMSR_MAX_PATTERNS = 16;
	// flags
	public static final int JOBS_SMSR_FLAG_ACCEPT_ALL_PHONES = 1;

	/*
	 * ########################################################### ##### FIELDS
	 * #####
	 */
	private EIBAddressObject2 objEnable;
	private final EIBAddressObject2[] objPattern = new EIBAddressObject2[JOBS_SMSR_MAX_PATTERNS];
	private final EIBAddressObject2[] objPhoneEnable = new EIBAddressObject2[JOBS_SMSR_MAX_PHONES];
	private final EIBAddressObject2[] objReserved = new EIBAddressObject2[JOBS_SMSR_RESERVED_EOS_IN_V1];
	private int version;
	private int flags;
	private final BMXGSMPhone[] phones = new BMXGSMPhone[JOBS_SMSR_MAX_PHONES];
	private final BMXSmsReceiverPattern[] pattern = new BMXSmsReceiverPattern[JOBS_SMSR_MAX_PATTERNS];

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Takes a mask, not a bit index, so getFlag(JOBS_SMSR_FLAG_ACCEPT_ALL_PHONES) tests the value
	 * 1.
	 */
	public boolean getFlag(int bit) {
		return (this.flags & bit) != 0;
	}

	/**
	 * Clears the bit first, so one call can turn it off or on: with flags 3, setFlag(1, false)
	 * gives 2 and setFlag(1, true) gives 3.
	 */
	public void setFlag(int bit, boolean on) {
		this.flags &= ~bit;
		if (on) {
			this.flags |= bit;
		}
	}

	public BMXGSMPhone getPhones(int i) {
		return this.phones[i];
	}

	/**
	 * The value must not be null, since getJobData calls getFlag and getJobData on every slot.
	 */
	public void setPhones(int i, BMXGSMPhone value) {
		this.phones[i] = value;
	}

	public BMXSmsReceiverPattern getPattern(int i) {
		return this.pattern[i];
	}

	public void setPattern(int i, BMXSmsReceiverPattern value) {
		this.pattern[i] = value;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjPattern(int i) {
		return this.objPattern[i];
	}

	public void setObjPattern(int i, EIBAddressObject2 value) {
		this.objPattern[i] = value;
	}

	public EIBAddressObject2 getObjPhones(int i) {
		return this.objPhoneEnable[i];
	}

	public void setObjPhones(int i, EIBAddressObject2 value) {
		this.objPhoneEnable[i] = value;
	}
}
