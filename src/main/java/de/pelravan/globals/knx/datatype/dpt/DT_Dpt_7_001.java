package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis10u;

/**
 * <b>DPT 7</b><br>
 * <b>DPT 7.001</b><br>
 */
public class DT_Dpt_7_001 extends DT_Eis10u {

    public DT_Dpt_7_001() {
        // All behaviour comes from DT_Eis10u. Only the id and the name are set here.
        super(200070001, "DPT 7.001 (" + "0..65535" + ")");
    }
}
