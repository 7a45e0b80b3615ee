package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis5;

/**
 * <b>DPT 9</b><br>
 * <b>DPT 9.002</b><br>
 */
public class DT_Dpt_9_002 extends DT_Eis5 {

    public DT_Dpt_9_002() {
        // All behaviour comes from DT_Eis5. Only the id and the name are set here.
        super(200090002, "DPT 9.002 (" + "2 byte temperature difference" + ")");
    }
}
