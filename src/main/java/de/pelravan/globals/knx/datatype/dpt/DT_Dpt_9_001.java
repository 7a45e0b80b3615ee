/*
 * Temperature type for DPT 9.001 that keeps the DT_Eis5 encoding and overrides only the reported
 * minimum, fixed at -273.
 */
package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis5;

/**
 * <b>DPT 9</b><br>
 * <b>DPT 9.001</b> - temperature in °C
 *
 */
public class DT_Dpt_9_001 extends DT_Eis5 {

    private final static double MIN_VALUE = -273;

    public DT_Dpt_9_001() {
        super(200090001, "DPT 9.001 (" + "2 byte temperature" + ")");
    }

    @Override
    public Double getMinValue() {
        // The constant is boxed to Double, and the inherited minimum is never consulted.
        return MIN_VALUE;
    }
}
