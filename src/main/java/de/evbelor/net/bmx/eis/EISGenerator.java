package de.evbelor.net.bmx.eis;

/**
 * EISGenerator contains utility methods to convert bytes to UI values and vice versa
 */
public class EISGenerator {
    /**
     * <p>
     * Converts EIS 5 value to an array of bytes<br>
     * 
     * The dpt 14.xxx standard is not used, instead of this the EIS5 conversion algorithm is used.
     * Values out of range are saturated to the smallest or largest representable value.
     * </p>
     * 
     * @param msg double value
     * @return byte[] - the byte array
     */
    public static byte[] eis5ToByte(double msg) {
        byte[] ret = new byte[2];

        int exp = 0;
        int sign = 0;
        // Work on the magnitude only. The sign returns as bit 15 and as the two's complement of
        // the 11-bit mantissa.
        if (msg < 0) {
            sign = 1;
            msg *= -1;
        }

        String dynbits;
        if (sign == 1) {
            // Halve until the magnitude fits 11 bits at 0.01 steps: up to 2048 steps for
            // negatives, 2047 for positives. The exponent stops at 16, which also ends the loop
            // for infinity.
            while ((msg > 20.48) && (exp < 16)) {
                msg /= 2;
                exp++;
            }
        } else {
            while ((msg > 20.47) && (exp < 16)) {
                msg /= 2;
                exp++;
            }
        }
        // Exponent 16 cannot fit in 4 bits. 0x7FFF is mantissa 2047 at exp 15 (670760.96), and
        // 0xF800 decodes to -20.48 * 2^15 (-671088.64).
        if (exp > 15) {
            if (sign == 1) {
                ret[0] = (byte) 0xF8;
                ret[1] = (byte) 0x00;
                return ret;
            } else {
                ret[0] = (byte) 0x7F;
                ret[1] = (byte) 0xFF;
                return ret;
            }
        }

        int val;
        if (sign == 1) { // get 11 dynbits two's complement
            dynbits = ((int) (msg * 100) == 0) ? "0" : "1";
            dynbits = dynbits + EISGenerator.toBitString(exp, 4);
            // Scaling truncates toward zero. A magnitude of exactly 20.48 gives val 2048; only its
            // low 11 bits (0) are written, and the decoder reads that back as 2048.
            val = ((~(int) (msg * 100)) & 0x07FF) + 1;
            dynbits = dynbits + EISGenerator.toBitString(val, 11);
        } else {
            // Truncates toward zero, so 0.019 stores as 0.01; NaN fails every comparison above and
            // yields 0x0000. Example: 21.0 becomes 10.5 with exp 1 and val 1050, giving bits 0
            // 0001 10000011010 and bytes 0x0C 0x1A.
            val = (int) (msg * 100);
            dynbits = "0";
            dynbits = dynbits + EISGenerator.toBitString(exp, 4);
            dynbits = dynbits + EISGenerator.toBitString(val, 11);
        }
        // Bit 15 is the sign, bits 14-11 the exponent and bits 10-0 the mantissa; the first byte
        // is the high one.
        ret[0] = (byte) Integer.parseInt(dynbits.substring(0, 8), 2);
        ret[1] = (byte) Integer.parseInt(dynbits.substring(8), 2);
        return ret;
    }

    /**
     * <p>
     * Convert EIS5 byte[] value to number<br>
     * The dpt 14.xxx standard is not used, instead of this the EIS5 conversion algorithm is used.
     * </p>
     * 
     * @param msg A byte array containing 2 bytes.
     * @return the decoded value
     */
    public static double byteToEis5(byte[] msg) {
        double ret;

        String dynbit = "";
        // Needs at least two bytes, high byte first; further bytes are ignored.
        dynbit += toBitString(msg[0] & 0xFF);
        dynbit += toBitString(msg[1] & 0xFF);
        final int sign = Integer.parseInt("" + dynbit.charAt(0), 2);
        final int exp = Integer.parseInt(dynbit.substring(1, 5), 2);
        int mantissa = Integer.parseInt(dynbit.substring(5, 16), 2);
        if (sign == 1) {
            // Undo two's complement. Mantissa 0 with the sign set stands for 2048, so 0xF800
            // decodes to -20.48 * 2^15.
            mantissa = (~mantissa & 0x07FF) + 1;
        }
        // Example: 0x0C 0x1A gives exp 1 and mantissa 1050, so 0.01 * 1050 * 2 = 21.0.
        ret = ((0.01) * (mantissa)) * Math.pow(2, exp);
        if (sign == 1) {
            ret = ret * (-1);
        }
        return ret;
    }

    /**
     * Converts EIS 6 value to an array of bytes
     * 
     * @param msg Integer
     * @param allowClamp true allow clamping values inside limits when out of bound
     * @return byte[] - the byte array
     * @throws IllegalArgumentException if value can't be converted to EIS 6 and clamp is not allowed
     */
    public static byte[] eis6ToByte(int msg, boolean allowClamp) throws IllegalArgumentException {
        byte[] ret = new byte[1];
        // With clamping on, the range checks below never fire.
        if (msg < 0 && allowClamp) {
            msg = 0;
        }
        if (msg < 0) {
            throw new IllegalArgumentException("EIS6 cannot be < 0");
        }

        if (msg > 100 && allowClamp) {
            msg = 100;
        }
        if (msg > 100) {
            throw new IllegalArgumentException("EIS6 cannot be > 100");
        }

        // Maps 0..100 onto 0..255, rounding half up. 50 gives 127.5, stored as 128 (byte -128,
        // read back unsigned).
        int percent = (int) Math.round(msg * 255 / 100.0);
        ret[0] = (byte) percent;
        return ret;
    }

    /**
     * Converts byte[] to EIS 6 value
     * 
     * @param msg A byte array containing 1 byte.
     * @return An integer value
     */
    public static int byteToEis6(byte[] msg) {
        int ret;
        // Reads the byte unsigned. 128 / 2.55 = 50.2 rounds to 50, so whole percentages survive a
        // round trip.
        ret = (int) Math.round((msg[0] & 0xFF) / 2.55);
        return ret;
    }

    /**
     * Converts an Integer to EIS 10, clamped to 0..65535
     */
    public static byte[] eis10ToByte(int msg) {
        byte[] ret = new byte[2];

        if (msg < 0) {
            msg = 0;
        }

        if (msg > 0xFFFF) {
            msg = 0xFFFF;
        }

        // Big-endian: 0x1234 gives 0x12, 0x34.
        ret[0] = (byte) ((msg & 0xFF00) >> 8);
        ret[1] = (byte) (msg & 0xFF);

        return ret;
    }

    /**
     * Converts byte[] to EIS 10
     */
    public static int byteToEis10(byte[] msg) {
        int ret;
        // Unsigned result 0..65535; needs at least two bytes.
        ret = (msg[0] & 0xFF) << 8 | (msg[1] & 0xFF);
        return ret;
    }

    /**
     * EIS11 and EIS9 - 32 bit
     */
    public static byte[] eis11ToByte(int msg) {
        byte[] ret = new byte[4];
        // Big-endian two's complement. The shift may sign-extend, but the byte cast keeps only the
        // low 8 bits.
        ret[0] = (byte) ((msg & 0xFF000000) >> 24);
        ret[1] = (byte) ((msg & 0x00FF0000) >> 16);
        ret[2] = (byte) ((msg & 0x0000FF00) >> 8);
        ret[3] = (byte) (msg & 0x000000FF);
        return ret;
    }

    /**
     * EIS11 - 32 bit
     */
    public static int byteToEis11(byte[] msg) {
        // Needs at least four bytes, first byte most significant; 0xFF 0xFF 0xFF 0xFF gives -1.
        int ret = msg[3] & 0xFF | (msg[2] & 0xFF) << 8 | (msg[1] & 0xFF) << 16 | (msg[0] & 0xFF) << 24;

        return ret;
    }

    public static byte[] eis14ToByte(int msg, boolean allowClamp) throws IllegalArgumentException {
        byte[] ret = new byte[1];
        if (msg < 0 && allowClamp) {
            msg = 0;
        }
        if (msg < 0) {
            throw new IllegalArgumentException("EIS 14u cannot be < 0");
        }
        if (msg > 0xFF && allowClamp) {
            msg = 0xFF;
        }
        if (msg > 0xFF) {
            throw new IllegalArgumentException("EIS 14u cannot be > 255");
        }
        // Values 128..255 become negative bytes; byteToEis14 masks them back.
        ret[0] = (byte) msg;
        return ret;
    }

    public static int byteToEis14(byte[] msg) {
        return msg[0] & 0xFF;
    }

    public static byte[] eis14sToByte(int msg, boolean allowClamp) throws IllegalArgumentException {
        byte[] ret = new byte[1];
        if (msg < -128 && allowClamp) {
            msg = -128;
        }
        if (msg < -128) {
            throw new IllegalArgumentException("EIS 14s cannot be < -128");
        }
        if (msg > 127 && allowClamp) {
            msg = 127;
        }
        if (msg > 127) {
            throw new IllegalArgumentException("EIS 14s cannot be > 127");
        }
        ret[0] = (byte) msg;
        return ret;
    }

    public static int byteToEis14s(byte[] msg) {
        // Widening keeps the sign: 0xFF reads as -1.
        return msg[0];
    }

    public static byte[] eis9ToByte(double msg) {
        // Narrowing to float loses precision and turns magnitudes beyond float range into
        // infinity. The IEEE 754 single bits are sent big-endian.
        float f = (float) msg;
        return eis11ToByte(Float.floatToIntBits(f));
    }

    public static double byteToEis9(byte[] msg) {
        int bits = EISGenerator.byteToEis11(msg);
        // The float widens to double exactly, so 0.1 comes back as 0.10000000149011612.
        float ieee = Float.intBitsToFloat(bits);
        return ieee;
    }

    public static String toBitString(int value) {
        char[] buf = new char[8];
        int ix = 0;

        // Renders only the low 8 bits, most significant first; the result always has 8 characters.
        for (int i = 0, iter = 0x1; i < 8; i++, iter <<= 1) {
            ix = 7 - i;
            buf[ix] = (value & iter) != 0 ? '1' : '0';
        }
        return new String(buf);
    }

    public static String toBitString(int value, int bits) {
        char[] buf = new char[bits];
        int ix = 0;
        int iter = 0x1;
        // Keeps only the low 'bits' bits, most significant first: toBitString(5, 4) gives "0101".
        for (int i = 0; i < bits; i++, iter <<= 1) {
            ix = bits - 1 - i;
            buf[ix] = (value & iter) != 0 ? '1' : '0';
        }
        return new String(buf);
    }
}
