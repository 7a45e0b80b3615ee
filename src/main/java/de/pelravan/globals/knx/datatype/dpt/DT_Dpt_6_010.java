package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14s;

/**
 * <b>DPT 6</b><br>
 * <b>DPT 6.010</b><br>
 * (1 byte signed)
 */
public class DT_Dpt_6_010 extends DT_Eis14s {

    public DT_Dpt_6_010() {
        // All behaviour comes from DT_Eis14s. Only the id and the name are set here.
        super(200060010, "DPT 6.010 (" + "-128..127" + ")");
    }
}
