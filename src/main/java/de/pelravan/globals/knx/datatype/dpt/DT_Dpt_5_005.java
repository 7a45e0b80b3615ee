package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;

/**
 * <b>DPT 5</b><br>
 * <b>DPT 5.005</b> - decimal factor (0..255)<br>
 */
public class DT_Dpt_5_005 extends DT_Eis14u {

    public DT_Dpt_5_005() {
        // All behaviour comes from DT_Eis14u. Only the id and the name are set here.
        super(200050005, "DPT 5.005 (" + "0..255" + ")");
    }
}
