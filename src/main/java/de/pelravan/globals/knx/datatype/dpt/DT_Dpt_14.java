package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis9;

/**
 * <b>DPT 14</b><br>
 */
public class DT_Dpt_14 extends DT_Eis9 {

    public DT_Dpt_14() {
        // All behaviour comes from DT_Eis9. Only the id and the name are set here.
        super(100140000, "DPT 14 (" + "4 byte float" + ")");
    }
}
