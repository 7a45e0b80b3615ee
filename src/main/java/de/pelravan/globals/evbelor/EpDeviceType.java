package de.pelravan.globals.evbelor;

/**
 * Diese Enum bildet folgende IPEP-Typen ab:
 * <ul>
 *    <li><b>EvbeLor V3</b> - Modell-Nr endet nicht auf dem Muster BT0101xxxx30, oder die Seriennummer liegt in einem der betroffenen
 *    Bereiche (80 bis einschl. 369, 9901 bis einschl. 9909)
 *    </li>
 *    <li><b>EvbeLor V3 mit Firmware-Modul (FM)</b> - Modell-Nr nach dem Muster BT0101xxxx30 mit einer Seriennummer außerhalb der
 *    betroffenen Bereiche
 *    </li>
 *    <li><b>EvbeLor V3.1</b> - Modell-Nr endet auf 31
 *    </li>
 * </ul>
 */
public enum EpDeviceType
{
    EP_V3
    {
        @Override
        boolean check(final String modelNr)
        {
            // A null or empty number matches none of the three types.
            if (null == modelNr || modelNr.isEmpty())
            {
                return false;
            }
            
            // Only 12-character numbers of the form BT0101dddd30 reach the range check. Every
            // other non-empty number counts as V3, including numbers ending in 31, so EP_V3 and
            // EP_V31 can both be true.
            if (!modelNr.matches("BT0101\\d{4}30"))
            {
                // Modell-Nr passt nicht zum Muster => Seriennummer-Bereiche können nicht konsultiert werden => dann gleich true
                return true;
            }

            // Characters 6 to 9 are the four digits after "BT0101", and the regex guarantees they
            // parse. E.g. "BT0101012030" gives 120, which lies inside 80..369, so the device is V3
            // and not FM.
            final int serNr = Integer.parseInt(modelNr.substring(6, 10));
            return EpDeviceType.fromAffectedRanges(serNr);
        }
    },
    EP_V3_FM
    {
        @Override
        boolean check(final String modelNr)
        {
            if (null == modelNr || modelNr.isEmpty())
            {
                return false;
            }
            
            // This is the same regex as EP_V3, so for any non-empty number exactly one of EP_V3
            // and EP_V3_FM is true.
            final boolean isEpWithoutUtfGroupAddrScrambleFw = modelNr.matches("BT0101\\d{4}30");
            if (!isEpWithoutUtfGroupAddrScrambleFw)
            {
                return false;
            }
            final int serNr = Integer.parseInt(modelNr.substring(6, 10));
            return !EpDeviceType.fromAffectedRanges(serNr);
        }
    },
    EP_V31
    {
        @Override
        boolean check(final String modelNr)
        {
            if (null == modelNr || modelNr.isEmpty())
            {
                return false;
            }
            // Only the suffix is tested; no prefix or length is required.
            return modelNr.endsWith("31");
        }
    };
    
    /**
     * Each pair is {lower, upper}, with both bounds inclusive.
     */
    private static final int[] AFFECTED_FM_SERNR_RANGE_1 = {80, 369};
    private static final int[] AFFECTED_FM_SERNR_RANGE_2 = {9901, 9909};
    
    abstract boolean check(final String modelNr);

    /**
     * Es wird geprüft, ob das System eine GSM-Karte besitzt. Dazu wird die Artikelnummer inspiziert, ob sie zu einem System mit GSM
     * gehört.
     * 
     * @param modelNr
     *        Modell-Nr
     * @return TRUE - System hat eine GSM-Karte
     *         <br>
     *         FALSE - System hat keine GSM-Karte
     */
    public static boolean hasGSM(final String modelNr)
    {
        // Twelve characters: "BT0", then one of 1, 2 or 5, then "1" and seven digits.
        return null != modelNr && modelNr.matches("^BT0[125]1\\d{7}$");
    }
    
    /**
     * Es wird geprüft, ob das System eine LTE-Karte besitzt. Dazu wird die Artikelnummer inspiziert, ob sie zu einem System mit LTE
     * gehört.
     * 
     * @param modelNr
     *        Modell-Nr
     * @return TRUE - System hat eine LTE-Karte
     *         <br>
     *         FALSE - System hat keine LTE-Karte
     */
    public static boolean hasLTE(final String modelNr)
    {
        // Twelve characters: "BT0", then 1 or 5, then "4" and seven digits.
        return null != modelNr && modelNr.matches("^BT0[15]4\\d{7}$");
    }
    
    /**
     * Es wird geprüft, ob das System eine EnOcean-Karte besitzt. Dazu wird die Artikelnummer inspiziert, ob sie zu einem System
     * mit EnOcean gehört.
     * 
     * @param modelNr
     *        Modell-Nr
     * @return TRUE - System hat eine EnOcean-Karte
     *         <br>
     *         FALSE - System hat keine EnOcean-Karte
     */
    public static boolean hasEnOcean(final String modelNr)
    {
        // Twelve characters: "BT0", then one of 3, 5 or 7, then eight digits.
        return null != modelNr && modelNr.matches("^BT0[357]\\d{8}$");
    }
    
    /**
     * Ermittlung des EvbeLor-Typs. Liefert TRUE, wenn es sich um einen EvbeLor V3.1 handelt.
     * 
     * @param modelNr
     *        Modell-Nr, für V3.1 auf 31 endend
     *
     * @return TRUE - V3.1
     *         <br>
     *         FALSE - kein V3.1
     */
    public static boolean isEpV31(final String modelNr)
    {
        return EpDeviceType.EP_V31.check(modelNr);
    }
    
    /**
     * Prüft anhand der übergebenen Modell-Nr, ob es sich um einen EvbeLor V3 (Muster BT0101xxxx30) handelt, dessen Seriennummer
     * außerhalb der betroffenen Bereiche liegt.
     *
     * @param modelNr
     *        gefordert - die Modell-Nr endet auf 30
     *
     * @return <b>TRUE</b> - EvbeLor V3 mit Seriennummer außerhalb der betroffenen Bereiche
     *         <br>
     *         <b>FALSE</b> - sonst
     */
    public static boolean isEpV3FM(final String modelNr)
    {
        return EpDeviceType.EP_V3_FM.check(modelNr);
    }
    
    /**
     * Prüft, ob die Modell-id {@code modelId} zu einem virtuellen IP-Evbelor-Gateway (Version 3) gehört.
     * 
     * @param modelId Modell-id
     * @return TRUE - virtuelles IP-Evbelor-Gateway
     *         <br>
     *         FALSE - kein virtuelles IP-Evbelor-Gateway
     * 
     */
    public static boolean isVirtEpV3(final String modelId)
    {
        // Twelve characters: "BT010", then five digits, then "35".
        return null != modelId && modelId.matches("^BT010\\d{5}35$");
    }
    
    /**
     * Ermittelt, ob die Seriennummer in einem der betroffenen Bereiche liegt.
     *
     * @param serNrPart4
     *        vier Ziffern der Serien-Nr (Stellen 7 bis 10 der Modell-Nr)
     *
     * @return TRUE - Seriennummer liegt in einem betroffenen Bereich
     *         <br>
     *         FALSE - nicht betroffenes Modul
     */
    private static boolean fromAffectedRanges(final int serNrPart4)
    {
        return (serNrPart4 >= EpDeviceType.AFFECTED_FM_SERNR_RANGE_1[0] && serNrPart4 <= EpDeviceType.AFFECTED_FM_SERNR_RANGE_1[1])
                || (serNrPart4 >= EpDeviceType.AFFECTED_FM_SERNR_RANGE_2[0] && serNrPart4 <= EpDeviceType.AFFECTED_FM_SERNR_RANGE_2[1]);
    }
}
