package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;

/**
 * <b>DPT 5</b><br>
 * <b>DPT 5.003</b> - angle 0°..360° (angle in degree)<br>
 */
public class DT_Dpt_5_003 extends DT_Eis14u {

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 360;
    /**
     * This is 360 / 255, so one raw step is about 1.41 degrees.
     */
    private static final double BYTE_TO_DEGREE_FACTOR = 1.41176470588;

    public DT_Dpt_5_003() {
        super(200050003, "DPT 5.003 (" + "0\u00B0..360\u00B0" + ")");
    }

    /**
     * Returns the maximum value (360)
     *
     * @return the maximum allowed value for this DPT
     */
    @Override
    public Integer getMaxValue() {
        return MAX_VALUE;
    }

    /**
     * Returns the minimum value (0)
     *
     * @return the minimum allowed value for this DPT
     */
    @Override
    public Integer getMinValue() {
        return MIN_VALUE;
    }

    /**
     * Defines the unit to be degree °
     *
     * @return degree °
     */
    @Override
    public String getValuePostfix() {
        return "\u00B0";
    }

    @Override
    public byte[] getData(Integer value) {
        // For example, 90 degrees gives 63.75, which rounds to 64, and 360 gives 255. The byte
        // cast keeps only the low 8 bits, so results above 255 wrap. A null value throws on
        // unboxing.
        return new byte[]{(byte) Math.round(value / BYTE_TO_DEGREE_FACTOR)};
    }

    /**
     * Returns the value of the degree as an integer (one byte)
     *
     * @param data byte array representing the value
     *
     * @return the value of the degree as an integer
     */
    @Override
    public Integer getValue(byte[] data) {
        // Raw 64 gives 90.35, which rounds to 90. The round trip is not always exact: 2 degrees
        // encodes as 1 and reads back as 1.
        return (int) Math.round((data[0] & 0xFF) * BYTE_TO_DEGREE_FACTOR);
    }
}
