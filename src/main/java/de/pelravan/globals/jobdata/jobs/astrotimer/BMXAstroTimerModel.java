package de.pelravan.globals.jobdata.jobs.astrotimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.util.ArrayList;

/**
 * Astrotimer Job Datenmodell
 *
 */
public class BMXAstroTimerModel extends BMXJobModel {

    /**
     * addOutput caps the output list at this count, and getJobData reserves exactly this many
     * 29-byte output records.
     */
    public static final int JOBS_ATIMER_OUTPUTS = 48;               /**< number of outputs */
    public static final int JOBS_ATIMER_MAX_PIT = 8;                /**< number of PIT's */
    /**
     * Stored in a signed byte, so this reads back as -1.
     */
    public static final byte JOBS_ATIMER_PIT_SELECT_INACTIVE = (byte)0xFF; /**< Inactive PIT is identified by this code */
    public static final int JOBS_ATIMER_OBMAX = 50;                 /**< maximum number of communication objects */
    /**
     * The description field in the parameter block is one byte longer than this, 16 bytes per PIT.
     */
    public static final int JOBS_ATIMER_DESCR_LEN = 15;             /**< length of PIT description */
    /**
     * Each output record carries exactly this many data bytes. When written, longer data is cut
     * and shorter data is padded with zeros.
     */
    public static final int JOBS_ATIMER_MAX_DATA_LEN = 16;          /**< max. data len for preset */
    public static final int JOBS_ATIMER_TZ_LEN = 64;                /**< Length of Timezone String */

    public static final int JOBS_ATIMER_FLAGS_USE_EP_POS = 0x01;    /**< Use location from external place data */
    public static final int JOBS_ATIMER_FLAGS_USE_EP_TZONE = 0x02;  /**< Use timezone from external place data */
    public static final int JOBS_ATIMER_FLAGS_CONFIG_SIMPLE = 0x04; /**< Initial config wizard mode (only
                                                                            basic PIT parameters are used) */
    public static final int JOBS_ATIMER_FLAGS_ALL = JOBS_ATIMER_FLAGS_USE_EP_POS
                                                + JOBS_ATIMER_FLAGS_USE_EP_TZONE;
        /**
         * point in time source types
         */
    public static final byte JOBS_ATIMER_PIT_SRC_UNKNOWN = 0;
    public static final byte JOBS_ATIMER_PIT_SRC_SUNRISE = 1;
    public static final byte JOBS_ATIMER_PIT_SRC_SUNSET = 2;
    public static final byte JOBS_ATIMER_PIT_SRC_SUNCLIMAX = 3;
    public static final byte JOBS_ATIMER_PIT_SRC_FIXED = 4;

    /** If the earliest condition is true, then clip the calculated
     * time to the earliest defined time */
    public static final int JOBS_ATIMER_PIT_FLAGS_CLIP_EARLIEST = 0x01;
    /** If the latest condition is true, then clip the calculated
     * time to the latest defined time */
    public static final int JOBS_ATIMER_PIT_FLAGS_CLIP_LATEST = 0x02;
        /**
         * output PIT flags
         */
    public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA1 = 0x01;        /**< Use extra condition #1 */
    public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA2 = 0x02;        /**< Use extra condition #2 */
    public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_EXTRA3 = 0x04;        /**< Use extra condition #3 */
    public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_DAYOFWEEK = 0x08;     /**< Use current day of week as condition */
    /**
     * Bit 7 of the output flags byte; as a Java byte this is -128.
     */
    public static final byte JOBS_ATIMER_OUTPUT_PIT_FLAGS_DONE = (byte)0x80;    /**< Job is done for this day */

    private EIBAddressObject2 objEnable;
    private EIBAddressObject2 objPitSelect;
    /**
     * Header byte: bit 0 selects the location source, bit 1 the timezone source, and bit 2 the
     * simple config mode.
     */
    private byte flags;
    private float longitude;
    private float latitude;
    private String timezone;
    /**
     * After a constructor has run, this always holds JOBS_ATIMER_MAX_PIT non-null entries. Parsing
     * writes into these objects instead of replacing them.
     */
    private final PointInTime pit[] = new PointInTime[JOBS_ATIMER_MAX_PIT];
    /**
     * When loaded, this holds only outputs with an address. Through addOutput it holds at most
     * JOBS_ATIMER_OUTPUTS entries.
     */
    private final ArrayList<OutputPointInTime> opit = new ArrayList<OutputPointInTime>();

    public BMXAstroTimerModel(BMXJobData data)
    {
        //create all PIT objects
        for (int i=0; i< JOBS_ATIMER_MAX_PIT; i++)
        {
            // The entries must exist before setBMXJobData, which only calls setters on them.
            pit[i] = new PointInTime();
        }

        setBMXJobData(data);
    }

    public BMXAstroTimerModel(boolean isAfterSunset, String description)
    {
        //create all PIT objects
        for (int i=0; i< JOBS_ATIMER_MAX_PIT; i++)
        {
            pit[i] = new PointInTime();
            // With description Astro, the names run Astro#0 to Astro#7.
            pit[i].setDescription(description + "#" +i);
            pit[i].setSrc(isAfterSunset ? JOBS_ATIMER_PIT_SRC_SUNSET : JOBS_ATIMER_PIT_SRC_SUNRISE);
        }
    }

    @Override
	public void setBMXJobData(BMXJobData data) {
	    super.setBMXJobData(data);

        //parse the parameter data database
        final byte []param = data.getParam();

        // Layout: 1 flag byte, two 4-byte floats and a 64-byte timezone make 73 bytes. Then come 8
        // PIT records of 42 bytes (offsets 73 to 408), and the output records start at offset 409.
        int offset = 0;
        flags = param[offset++];
        longitude = ByteConv.byte2float(param, offset);
        offset += 4;
        latitude = ByteConv.byte2float(param, offset);
        offset += 4;
        timezone = ByteConv.byte2string(param, offset, JOBS_ATIMER_TZ_LEN);
        offset += JOBS_ATIMER_TZ_LEN;

        //parse PITS
        for (int i=0; i<JOBS_ATIMER_MAX_PIT; i++)
        {
            // Each PIT record is 42 bytes: src, flags, a 16-byte description, fixed hour and
            // minute, three 2-byte values, earliest and latest hour and minute, two 2-byte
            // addresses and two 4-byte floats. The field order must match getJobData.
            pit[i].setSrc(param[offset++]);
            pit[i].setFlags(param[offset++]);
            pit[i].setDescription(ByteConv.byte2string(param, offset, JOBS_ATIMER_DESCR_LEN+1));
            offset += JOBS_ATIMER_DESCR_LEN+1;

            pit[i].setFixed_hour(param[offset++]);
            pit[i].setFixed_min(param[offset++]);
            pit[i].setHeight((short) ByteConv.byte2short(param, offset));
            offset += 2;
            pit[i].setStatic_offset((short) ByteConv.byte2short(param, offset));
            offset += 2;
            pit[i].setRandom_offset(ByteConv.byte2short(param, offset));
            offset += 2;
            pit[i].setEarliest_hour(param[offset++]);
            pit[i].setEarliest_min(param[offset++]);
            pit[i].setLatest_hour(param[offset++]);
            pit[i].setLatest_min(param[offset++]);
            pit[i].setOutputRaw(EIBAddress2.getAddress(ByteConv.byte2short(param, offset)));
            offset += 2;
            pit[i].setOutput(EIBAddress2.getAddress(ByteConv.byte2short(param, offset)));
            offset += 2;
            pit[i].setElevation(ByteConv.byte2float(param, offset));
            offset += 4;
            pit[i].setAzimuth(ByteConv.byte2float(param, offset));
            offset += 4;
        }

        //Parse outputs
        for (int i = 0; i< JOBS_ATIMER_OUTPUTS; i++) {
            // Each output record is 29 bytes: 10 flag and selector bytes, a 2-byte address, an EIS
            // byte and 16 data bytes.
            OutputPointInTime opoint = new OutputPointInTime();

            opoint.setFlags(param[offset++]);
            opoint.setPit_weekdays(param[offset++]);
            opoint.setPit_saturday(param[offset++]);
            opoint.setPit_sunday(param[offset++]);
            opoint.setExtra_val1(param[offset++]);
            opoint.setPit_extra1(param[offset++]);
            opoint.setExtra_val2(param[offset++]);
            opoint.setPit_extra2(param[offset++]);
            opoint.setExtra_val3(param[offset++]);
            opoint.setPit_extra3(param[offset++]);
            opoint.setOutput(EIBAddress2.getAddress(ByteConv.byte2short(param, offset)));
            offset += 2;
            opoint.setEis(param[offset++]);
            byte data_dummy[] = new byte[JOBS_ATIMER_MAX_DATA_LEN];
            System.arraycopy(param, offset, data_dummy, 0, JOBS_ATIMER_MAX_DATA_LEN);
            opoint.setData(data_dummy);
            offset += JOBS_ATIMER_MAX_DATA_LEN;

            //only load outputs with defined addresses
            if (opoint.getOutput() != null) {
                // Records without an address are dropped, so list indexes shift. If slots 1 and 2
                // are empty, slot 3 is loaded at index 1, and on write the list is packed from
                // slot 0.
                opit.add(opoint);
            }
        }

        //Parse communication objects
        offset = 0;
        // Object indexes restart at 0 and are separate from the parameter byte offset. Enable is
        // object 0 and PIT select is object 1, matching the add order in getJobData.
        objEnable = data.getEIBAddressObject2(offset++);
        objPitSelect = data.getEIBAddressObject2(offset++);

	}

	/**
     * @see de.pelravan.globals.jobdata.jobs.BMXJobModel#getJobData()
     */
    @Override
	public BMXJobData getJobData() {
		byte param[];
        int offset = 0;

        //store parameter on a freshly allocated byte array (header, 42 bytes per PIT, 29 bytes per output)
        param = new byte[9 + JOBS_ATIMER_TZ_LEN + 42*JOBS_ATIMER_MAX_PIT + 29*JOBS_ATIMER_OUTPUTS];

        // The buffer holds 9 + 64 + 336 + 1392 = 1801 bytes and starts zeroed, so every output
        // slot that is not written stays all zero.
        param[offset++] = flags;
        ByteConv.float2byte(param, offset, longitude);
        offset += 4;
        ByteConv.float2byte(param, offset, latitude);
        offset += 4;
        ByteConv.string2byte(timezone, JOBS_ATIMER_TZ_LEN, param, offset);
        offset += JOBS_ATIMER_TZ_LEN;

        for (int i=0; i< JOBS_ATIMER_MAX_PIT; i++)
        {
            param[offset++] = pit[i].getSrc();
            param[offset++] = pit[i].getFlags();
            ByteConv.string2byte(pit[i].getDescription(), JOBS_ATIMER_DESCR_LEN + 1, param, offset);
            offset += JOBS_ATIMER_DESCR_LEN + 1;

            param[offset++] = pit[i].getFixed_hour();
            param[offset++] = pit[i].getFixed_min();
            ByteConv.short2byte(param, offset, pit[i].getHeight());
            offset += 2;
            ByteConv.short2byte(param, offset, pit[i].getStatic_offset());
            offset += 2;
            ByteConv.short2byte(param, offset, pit[i].getRandom_offset());
            offset += 2;
            param[offset++] = pit[i].getEarliest_hour();
            param[offset++] = pit[i].getEarliest_min();
            param[offset++] = pit[i].getLatest_hour();
            param[offset++] = pit[i].getLatest_min();
            // A null address leaves the two zero bytes from allocation. The offset still advances,
            // so later fields keep their positions.
            if (pit[i].getOutputRaw() != null) {
                ByteConv.short2byte(param, offset, pit[i].getOutputRaw().getIntAddress());
            }
            offset += 2;
            if (pit[i].getOutput() != null) {
                ByteConv.short2byte(param, offset, pit[i].getOutput().getIntAddress());
            }
            offset += 2;
            ByteConv.float2byte(param, offset, pit[i].getElevation());
            offset += 4;
            ByteConv.float2byte(param, offset, pit[i].getAzimuth());
            offset += 4;
        }

        // Outputs are written from the first slot on. addOutput refuses entries beyond 48, which
        // keeps this loop inside the buffer.
        for (OutputPointInTime oit : opit) {
            param[offset++] = oit.getFlags();
            param[offset++] = oit.getPit_weekdays();
            param[offset++] = oit.getPit_saturday();
            param[offset++] = oit.getPit_sunday();

            param[offset++] = oit.getExtra_val1();
            param[offset++] = oit.getPit_extra1();

            param[offset++] = oit.getExtra_val2();
            param[offset++] = oit.getPit_extra2();

            param[offset++] = oit.getExtra_val3();
            param[offset++] = oit.getPit_extra3();

            if (oit.getOutput() != null) {
                ByteConv.short2byte(param, offset, oit.getOutput().getIntAddress());
            }
            offset += 2;

            param[offset++] = oit.getEis();

            // At most 16 bytes are copied, and a shorter array leaves the rest zero. The offset
            // moves a full 16 bytes either way.
            System.arraycopy(oit.getData(), 0, param, offset, Math.min(oit.getData().length, JOBS_ATIMER_MAX_DATA_LEN));
            offset += 16;
        }

        BMXJobData jobdata = getJobData(BMXJobList.LIBID_ASTROTIMER,param);

        // The add order must match the indexes that setBMXJobData reads back.
        jobdata.addEIBAddressObject2(objEnable);
        jobdata.addEIBAddressObject2(objPitSelect);

        return jobdata;
	}

    @Override
    public String toString() {
        String linesep = System.getProperty("line.separator");

        StringBuilder s = new StringBuilder(super.toString());
        s.append(linesep);

        s.append("Object Enable: ").append(objEnable != null ? objEnable.getAddressObjectAsString() : null).append(linesep);
        s.append("Object PIT Select: ").append(objPitSelect != null ? objPitSelect.getAddressObjectAsString() : null).append(linesep);

        s.append("Latitude: ").append(latitude).append(linesep);
        s.append("Longitude: ").append(longitude).append(linesep);
        s.append("Timezone: ").append(timezone).append(linesep);

        s.append("===========================").append(linesep);
        for (int i=0; i< JOBS_ATIMER_MAX_PIT; i++)
        {
            s.append("PIT #").append(i).append(linesep);
            s.append(pit[i].getDescription()).append(linesep);
        }
        s.append("===========================").append(linesep);
        for (int i=0; i < opit.size(); i++)
        {
            s.append("OPIT #").append(i).append("(").append(opit.get(i).getOutput()).append(")").append(linesep);
        }

        return s.toString();
    }

    /**
     * Getter for config mode simple
     * @return true if config mode simple is active
     */
    public boolean getConfigurationSimple() {
        return ((flags & JOBS_ATIMER_FLAGS_CONFIG_SIMPLE) != 0);
    }

    /**
     * Setter for config mode simple
     * @param set_simple: if config_mode simple shall be set
     */
    public void setConfigurationSimple(boolean set_simple) {
        if (set_simple) {
            // The compound assignment narrows back to byte, so only bit 2 changes.
            flags |= JOBS_ATIMER_FLAGS_CONFIG_SIMPLE;
        } else {
            // ~0x04 clears bit 2 and keeps all other bits, including bit 7 of the signed byte.
            flags &= ~JOBS_ATIMER_FLAGS_CONFIG_SIMPLE;
        }
    }

    /**
     * Getter for obj enable object
     * @return EIBAddessObject for obj_enable
     */
    public EIBAddressObject2 getObjEnable() {
        return objEnable;
    }

    /**
     * Setter for obj enable object
     * @param objEnable
     */
    public void setObjEnable(EIBAddressObject2 objEnable) {
        this.objEnable = objEnable;
    }

    /**
     * Getter for obj pit select object
     * @return EIBAddressObject for obj_pit_select
     */
    public EIBAddressObject2 getObjPitSelect() {
        return objPitSelect;
    }

    /**
     * Setter for obj pit select object
     * @param objPitSelect
     */
    public void setObjPitSelect(EIBAddressObject2 objPitSelect) {
        this.objPitSelect = objPitSelect;
    }

    /**
     * Getter for flags
     * @return flags
     */
    public byte getFlags() {
        return flags;
    }

    /**
     * Setter for flags
     * @param flags
     */
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    /**
     * Setter for use ep location flag
     * @param use_ep_location
     */
    public void setUseEpLocation(boolean use_ep_location) {
        if (use_ep_location) {
            flags |= JOBS_ATIMER_FLAGS_USE_EP_POS;
        } else {
            flags &= ~JOBS_ATIMER_FLAGS_USE_EP_POS;
        }
    }

    /**
     * Getter for use ep location flag
     * @return true if ep data is used for location
     */
    public boolean getUseEpLocation() {
        // flags is promoted to int first, but masking with 0x01 leaves 0 or 1. So > 0 gives the
        // right result even when bit 7 is set.
        return (flags & JOBS_ATIMER_FLAGS_USE_EP_POS) > 0;
    }

    /**
     * Setter for use ep timezone flag
     * @param use_ep_timezone
     */
    public void setUseEpTimezone(boolean use_ep_timezone) {
        if (use_ep_timezone) {
            flags |= JOBS_ATIMER_FLAGS_USE_EP_TZONE;
        } else {
            flags &= ~JOBS_ATIMER_FLAGS_USE_EP_TZONE;
        }
    }

    /**
     * Getter for use ep timezone flag
     * @return true if ep data is used for timezone
     */
    public boolean getUseEpTimezone() {
        return (flags & JOBS_ATIMER_FLAGS_USE_EP_TZONE) > 0;
    }

    /**
     * Getter for the longitude
     * @return longitude in degree
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * Setter for the longitude
     * @param longitude in degree
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * Getter for the latitude
     * @return latitude in degree
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * Setter for the latitude
     * @param latitude in degree
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * Getter for the timezone
     * @return timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * Setter for timezone
     * @param timezone zoneinfo string
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Getter for the points in time
     * @return array of PIT objects
     */
    public PointInTime[] getPointInTime() {
        // Returns the internal array, so changes to its elements change the model directly.
        return pit;
    }

    /**
     * Adds an output to the Output PIT list
     *
     * @param output outputpit for this output
     * @return true if add was successfully
     */
    public boolean addOutput(OutputPointInTime output) {
        // The cap keeps the list within the fixed output area of getJobData's buffer.
        if (opit.size() < BMXAstroTimerModel.JOBS_ATIMER_OUTPUTS) {
            opit.add(output);
            return true;
        }

        return false;
    }

    /**
     * Removes an given output by reference from ArrayList
     * @param output outputpit to be removed
     */
    public void removeOutput(OutputPointInTime output) {
        // Removes the first element equal to output; nothing happens if it is not in the list.
        opit.remove(output);
    }

    /**
     * Removes all outputs from Output PIT
     */
    public void removeAllOutputs() {
        opit.clear();
    }

    /**
     * @return amount of used OPIT's
     */
    public int getOutputCount() {
        return opit.size();
    }

    /**
     * Getter for an output PIT for particular index
     * @param index of desired output
     * @return outputPit or NULL if index isn't filled
     */
    public OutputPointInTime getOutput(int index) {
        // Only the upper bound is checked here; a negative index makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (index >= opit.size()) {
            return null;
        }

        return opit.get(index);
    }

    /**
     * @return OPIT list as array copy
     */
    public OutputPointInTime[] getOutputArray() {
        // The array is new, but its elements are the same objects held in the list.
        return opit.toArray(new OutputPointInTime[0]);
    }


}
