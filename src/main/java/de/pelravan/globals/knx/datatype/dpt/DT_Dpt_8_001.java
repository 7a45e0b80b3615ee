package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis10s;

/**
 * <b>DPT 8</b><br>
 * <b>DPT 8.001</b><br>
 */
public class DT_Dpt_8_001 extends DT_Eis10s {

    public DT_Dpt_8_001() {
        // All behaviour comes from DT_Eis10s. Only the id and the name are set here.
        super(200080001, "DPT 8.001 (" + "-32768..32767" + ")");
    }
}
