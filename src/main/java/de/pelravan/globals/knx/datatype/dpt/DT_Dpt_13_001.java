package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis11s;

/**
 * <b>DPT 13</b><br>
 * <b>DPT 13.001</b><br>
 */
public class DT_Dpt_13_001 extends DT_Eis11s {

    public DT_Dpt_13_001() {
        // All behaviour comes from DT_Eis11s. Only the id and the name are set here.
        super(200130001, "DPT 13.001 (" + "4 byte signed counter" + ")");
    }
}
