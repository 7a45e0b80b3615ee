package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis1;

/**
 * <b>DPT 1</b><br>
 * <b>DPT 1.002</b><br>
 */
public class DT_Dpt_1_002 extends DT_Eis1 {

    public DT_Dpt_1_002() {
        // All behaviour comes from DT_Eis1. Only the id and the name are set here.
        super(200010002, "DPT 1.002 (" + "boolean" + ")");
    }
}
