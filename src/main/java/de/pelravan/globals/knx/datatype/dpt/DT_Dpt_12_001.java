package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis11u;

/**
 * <b>DPT 12</b><br>
 * <b>DPT 12.001</b><br>
 */
public class DT_Dpt_12_001 extends DT_Eis11u {

    public DT_Dpt_12_001() {
        // All behaviour comes from DT_Eis11u. Only the id and the name are set here.
        super(200120001, "DPT 12.001 (" + "4 byte unsigned counter" + ")");
    }
}
