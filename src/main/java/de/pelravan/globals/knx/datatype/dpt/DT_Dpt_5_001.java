package de.pelravan.globals.knx.datatype.dpt;

import de.pelravan.globals.knx.datatype.eis.DT_Eis6;

/**
 * <b>DPT 5</b>
 * <b>DPT 5.001</b> - percent 0..100%
 *
 */
public class DT_Dpt_5_001 extends DT_Eis6 {

    /**
     * Creates a new DT_Dpt_5_001 object.
     */
    public DT_Dpt_5_001() {
        // Range, encoding and formatting all come from DT_Eis6. Only the id and the name are set
        // here.
        super(200050001, "DPT 5.001 (" + "0%..100%" + ")");
    }
}
