package de.pelravan.globals.bmx;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

/**
 * This class holds a copy of a BMX-Telegram.
 */
public class BMXTelegram {

    /**
     * An internal request
     *
     * @see {@link BMXTelegram#getType()}
     *
     */
    public final static int TYPE_INT_FRAGE = 0x00;

    /**
     * An internal response
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_INT_ANTWORT = 0x01;

    /**
     * An internal switch
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_INT_SCHALT = 0x02;

    /**
     * An internal external request
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_INT_EX_FRAGE = 0x03;

    /**
     * An external request
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_EXT_FRAGE = 0x04;

    /**
     * An external response
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_EXT_ANTWORT = 0x05;

    /**
     * An external switch
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_EXT_SCHALT = 0x06;

    /**
     * An external error telegram
     *
     * @see {@link BMXTelegram#getType()}
     */
    public final static int TYPE_EXT_FEHLER = 0x07;


    // BT-Type of the BMX-Telegram


    final static public int BT_TYPE_NONE= 0;
    final static public int BT_TYPE_STANDARD= 1;
    final static public int BT_TYPE_ENHANCED1= 2;
    final static public int BT_TYPE_ENHANCED2= 3;


    // BT-Source Types


    final static public int BT_SRC_TYPE_NONE= 0;
    final static public int BT_SRC_TYPE_BMX_TCP= 1;
    final static public int BT_SRC_TYPE_BMX_FC= 2;
    final static public int BT_SRC_TYPE_EIB= 3;
    final static public int BT_SRC_TYPE_FIFO= 4;
    final static public int BT_SRC_TYPE_JOB= 5;
    final static public int BT_SRC_TYPE_OUTQ= 6;
    final static public int BT_SRC_TYPE_LIB_IP= 7;
    final static public int BT_SRC_TYPE_NET_IP= 8;
    final static public int BT_SRC_TYPE_BMX_UDP= 9;
    final static public int BT_SRC_TYPE_CGI= 10;
    final static public int BT_SRC_TYPE_XPL= 11;
    final static public int BT_SRC_TYPE_ABB_IP= 12;
    final static public int BT_SRC_TYPE_RAP= 13;
    final static public int BT_SRC_TYPE_ENOCEAN= 14;
    final static public int BT_SRC_TYPE_EASYWAVE= 15;

    public static final int DEFAULT_VIRTUAL_GA_START = 32768;

    final static private String[] BT_SRC_TYPES = { "<none>",
                                           "BMX_TCP",
                                           "BMX_FC",
                                           "EIB",
                                           "FIFO",
                                           "JOB",
                                           "OUTQ",
                                           "LIB/IP",
                                           "KNXnet/IP routing",
                                           "BMX_UDP",
                                           "CGI",
                                           "xPL",
                                           "(pre) KNXnet/IP routing",
                                           "RAP",
                                           "enOcean",
                                           "EasyWave" };

    final static private String[] BT_PRIO_TYPES = { "System functions",
                                            "High operational",
                                            "Alarm functions",
                                            "Low operational" };

    /**
     * Holds the strings for the Types
     * <p>
     * Here the Types are between 0 and 7.
     *
     */
    private final static String[] TYPES = {
            "Int_Frage",
            "Int_Antwort",
            "Int_Schalt",
            "Int_ExFrage",
            "Ext_Frage",
            "Ext_Antwort",
            "Ext_Schalt",
            "Ext_Fehler"
    };

    //complete telegram data
    private final int bt_type;
    private final int address;
    private final int id;
    private final double date;
    private int status ;
    /**
     * -1 means the timestamp is not yet computed; getTimestamp fills it lazily.
     */
    private long timeInMs = -1;

    //internal state data

    private final boolean dir_extern;
    private final int type;
    private final int size;
    private final byte[] value = new byte[16];

    // BT-Information
    private final int src_addr;
    private final int priority;
    private final int rcnt;
    private final boolean repetition;
    private final int src_type;

    /**
     * Generates a instance of BMXTelegram out of a byte-array.
     *
     * @param data a byte-array which has the format described in the Handbook
     */
    public BMXTelegram(byte[] data) {
        // The delegated constructor has already parsed the status. Status functions 1 and 5 then
        // always get the trace flag (bit 14), whatever the interface sent. Bit 14 lies outside the
        // direction, type and size bits, so the values decoded from them stay valid.
        this(data, false);

        if ((getStatusFunction() == 1) || (getStatusFunction() == 5)) {
            // these status functions always get the trace-flag
            status |= 0x4000;
        }
    }

    /**
     * Generates a instance of BMXTelegram out of a byte-array.
     *
     * @param data a byte-array which has the format described in the Handbook
     * @param forceTrace ignore the trace-flag from interface
     */
    public BMXTelegram(byte[] data, boolean forceTrace) {
        // Fixed layout, all 16-bit fields little-endian: bytes 4-5 address, 6-7 id, 8-15 date,
        // 16-17 status, 18-33 value. Arrays shorter than 34 bytes throw
        // ArrayIndexOutOfBoundsException.
        address = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
        id = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);

        status = (data[16] & 0xFF) | ((data[17] & 0xFF) << 8);
        if (forceTrace) {
            status |= 0x4000;
        }

        // Status bits: bit 7 direction, bits 4-6 type (0-7), bits 0-3 size. For example, status
        // 0x00A3 gives extern, type 2, size 3.
        dir_extern = (status & 0x80) == 0x80;
        type = (status & 0x70) >> 4;
        size = status & 0xF;

        // little-endian IEEE 754 double
        long tempDate = data[8] & 0xFF | (long) (data[9] & 0xFF) << 8 | (long) (data[10] & 0xFF) << 16
                | (long) (data[11] & 0xFF) << 24 | (long) (data[12] & 0xFF) << 32 | (long) (data[13] & 0xFF) << 40
                | (long) (data[14] & 0xFF) << 48 | (long) (data[15] & 0xFF) << 56;
        date = Double.longBitsToDouble(tempDate);
        // All 16 value bytes are always copied; size only says how many of them are payload.
        System.arraycopy(data, 18, value, 0, 16);


        // Telegrams of 38 bytes or more carry the enhanced fields in bytes 34-37; shorter ones get
        // zeros.
        if (data.length >= 38) {
            // enhanced is true
            bt_type= BT_TYPE_ENHANCED1;
            src_addr= (data[34] & 0xFF) | ((data[35] & 0xFF) << 8);
            // Repetition is true when bit 1 of byte 36 is 0. Bits 2-3 give the priority (0-3) and
            // bits 4-6 the repeat counter (0-7). The masks keep results in range even though the
            // byte is signed.
            repetition= ((data[36] >> 1) & 0x0001) != 1;
            priority= (data[36] >> 2) & 0x0003;
            rcnt= (data[36] >> 4) & 0x0007;
            // The byte is signed, so raw values 128-255 become negative; getSrcTypeRepresentation
            // reports those as "<unknown>".
            src_type= data[37];
        }
        else {
            bt_type= BT_TYPE_STANDARD;

            src_addr= 0;
            priority= 0;
            repetition= false;
            rcnt= 0;
            src_type= 0;
        }
    }


    public int getBTtype() {
        return bt_type;
    }


    /**
     * Only ENHANCED1 and ENHANCED2 count as enhanced; this constructor only ever sets STANDARD or
     * ENHANCED1.
     */
    public boolean isEnhanced() {
        return bt_type != BMXTelegram.BT_TYPE_NONE && bt_type != BMXTelegram.BT_TYPE_STANDARD;
    }


    public int getPhysAdr() {
        return src_addr;
    }


    /**
     * With notForSpecials, only EIB, BMX_UDP, NET_IP, ABB_IP, and BMX_FC with a nonzero address
     * are shown; all others give "".
     */
    public String getPhysAdrRepresentation(boolean notForSpecials) {
        if (
            notForSpecials && src_type != BT_SRC_TYPE_EIB && src_type != BT_SRC_TYPE_BMX_UDP && src_type != BT_SRC_TYPE_NET_IP && src_type != BT_SRC_TYPE_ABB_IP &&
                (src_type != BT_SRC_TYPE_BMX_FC || src_addr == 0)
        )
            return "";

        // 4-bit subnet, 4-bit area, 8-bit device. For example, 0x1203 gives "1.2.3".
        int subnet= (src_addr >> 12) & 0x000F;
        int area= (src_addr >> 8) & 0x000F;
        int device= src_addr & 0x00FF;

        return subnet + "." + area + "." + device;
    }


    public int getPriority() {
        return priority;
    }


    public String getPriorityRepresentation(boolean onlyForKNX) {
        if (onlyForKNX && src_type != BT_SRC_TYPE_EIB)
            return "";

        // priority is masked to 0-3, so the index always fits the four entries.
        return BT_PRIO_TYPES[priority];
    }


    public boolean isRepetition() {
        return repetition;
    }


    public int getRcnt() {
        return rcnt;
    }


    public int getSrcType() {
        return src_type;
    }


    public String getSrcTypeRepresentation(boolean dontShowUnknown) {
        if (src_type == BT_SRC_TYPE_NONE && dontShowUnknown)
            return "";

        if (src_type < 0 || src_type >= BT_SRC_TYPES.length)
            return "<unknown>";

        return BT_SRC_TYPES[src_type];
    }


    /**
     * Returns the address field of the telegram
     *
     * @return BMX/KNX-Address of telegram
     */
    public int getAddress() {
        return address;
    }

    /**
     * Returns the Id field of the telegram
     *
     * @return BMX-ID of telegram
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the date field of the telegram
     *
     * @return BMX-Date of telegram
     */
    public double getDate() {
        return date;
    }

    /**
     * Returns the Date as a Milisecond-Unixdate
     * <p>
     * Please have a look at {@link #toMilliseconds(double) the toMilliseconds-Method}
     *
     * @return the date in milliseconds
     */
    public long getTimestamp() {
        if (timeInMs == -1) {
            timeInMs = toMilliseconds(date);
        }

        return timeInMs;
    }

    /**
     * Returns the status field of the telegram
     *
     * @return BMX-status of telegram
     */
    public int getStatus() {
        return status;
    }



    /**
     * Returns the status_trace-field of the telegram
     *
     * @return if the telegram has the status_trace-flag set
     */
    public boolean getStatusTrace() {
        return (status & 0x4000) == 0x4000;
    }



    /**
     * Returns the status_source-field of the telegram.
     * <p>
     * This field indicates the source of the incomming telegram.
     *
     * @return if the telegram has the status_source_eib-flag set
     */
    public boolean getStatusSrcEib() {
        return (status & 0x80) == 0x0080;
    }



    public int getStatusFunction() {
        return (status & 0x70) >> 4;
    }

    public int getStatusDatasize() {
        return (status & 0xF);
    }

    /**
     * Returns the internal BMX-Type of the telegram.
     *
     * @return BMX-Type of the telegram (0-7)
     */
    public int getType() {
        return type;
    }

    /**
     * Returns a string for the type of the telegram.
     * <p>
     * The names have been chosen to be easy to identify.
     *
     * @return a textual representation for the internal type of the telegram
     */
    public String getTypeString() {
        // type is masked to 0-7, matching the eight entries of TYPES.
        return TYPES[getType()];
    }

    /**
     * Returns a string for the complete type of the telegram, which combines
     * the direction and the type of the telegram.
     *
     * @return a textual representation for the internal and direction of the telegram
     * @see #getTypeString()
     */
    public String getCompleteTypeString() {
        return (isExtern() ? "extern " : "intern ") + getTypeString();
    }

    /**
     * Returns if the telegram has the external direction flag set.
     *
     * @return whether the telegram is external or not
     */
    public boolean isExtern() {
        return dir_extern;
    }

    /**
     * Returns the length of the value in the telegram
     *
     * @return the size of the payload of the telegram
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the value of the telegram.
     *
     * @return the byte-array with the complete payload of the telegram
     */
    public byte[] getValue() {
        return value;
    }


    /**
     * Converts a BMX-Date (whole days plus fraction of a day) into milliseconds.
     */
    public static long toMilliseconds(double date) {

        // BigDecimal.valueOf goes through the decimal string, so splitting off the fraction keeps
        // the digits as printed. For example, 2.5 gives 2 days plus 0.5.
        BigDecimal bdDate= BigDecimal.valueOf(date);
        // longValue truncates toward zero, so -1.5 gives -1 days and a fraction of -0.5.
        long diffDates= bdDate.longValue();

        bdDate= bdDate.subtract(new BigDecimal("" + diffDates));

        // Whole days times 86,400,000 ms, added to a fixed base.
        long out_date= -2209165200000L + diffDates * 86400000L;

        // start of the day in local time
        GregorianCalendar calendar= new GregorianCalendar();
        calendar.setTimeInMillis(out_date);
        // Both HOUR and HOUR_OF_DAY are cleared to reach local midnight, so the result depends on
        // the default time zone.
        calendar.set(GregorianCalendar.HOUR, 0);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        out_date= calendar.getTimeInMillis();

        // The fraction of a day is added as milliseconds; 0.5 adds 43,200,000.
        out_date+= (long) (8.64E07 * bdDate.doubleValue());

        return out_date;
    }


    /**
     * Converts milliseconds into a BMX-Date, including the DST offset at the given instant.
     */
    public static double toDouble(long date) {
        // This adds the DST offset in effect at the given instant.
        GregorianCalendar calendar= new GregorianCalendar();
        calendar.setTimeInMillis(date);
        return (date + 2209165200000L + calendar.get(GregorianCalendar.DST_OFFSET)) / 8.64E07;
    }

}
