package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis14u;

/**
 * <b>DPT 5</b><br>
 * <b>DPT 5.010</b> - counter pulses (0 ... 255 counter pulses)
 */
public class DT_Dpt_5_010 extends DT_Eis14u {

    public DT_Dpt_5_010() {
        // All behaviour comes from DT_Eis14u. Only the id and the name are set here.
        super(200050010, "DPT 5.010 (" + "0..255" + ")");
    }
}
