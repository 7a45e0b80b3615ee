/*
 * Converts between bytes, hex strings and numbers. Output hex digits are always lowercase and two
 * per byte. Parsing goes through charToByte, which accepts either letter case and maps any other
 * character to 0, so malformed input yields zero nibbles rather than an error.
 */
package de.pelravan.globals;

import java.text.DecimalFormat;

public class HexUtils {
	
	final static String HEXES = "0123456789abcdef";
	
	  public static String getString(byte[] raw, int offset, int len) {
	      StringBuilder hex = new StringBuilder();
	      DecimalFormat decimalFormat = new DecimalFormat("00");
	      String hv = null;
	      for (int i = 0; i < len; i++) {
				// Masking with 0xFF turns negative bytes into 0..255, so (byte)-1 becomes "ff"
				// rather than "ffffffff". One-digit results are zero-padded.
				hv = Integer.toHexString(0xFF & raw[offset + i]);
	        if (hv.length() == 1) { 
				hex.append("0").append(hv);
	        } else {
				hex.append(hv);
	        }
	      }
	      return hex.toString();
	    }

	public static String getString(byte[] raw) {
	  return HexUtils.getString(raw,0,raw.length);
	}

	public static int getInt(String hex) {
		// Example: "0x1F" becomes "1F", then 1 << 4 plus 15 << 0 gives 31; the most significant
		// digit comes first.
		if (hex.startsWith("0x")) hex = hex.substring(2);

	    int res = 0;
	    for (int i = 0; i < hex.length(); i++) {
	      res =  res + (HexUtils.charToByte(hex.charAt(i)) << (hex.length() - 1 - i) * 4);
	    }
	    return res;
	  }    

	public static byte charToByte(char c) {
	    if (c - '0' >= 0 && c - '0' <= 9) return (byte) (c - '0');
	
	    switch (c) {
	      case 'A':
	      case 'a': return 10;
	      case 'B':
	      case 'b': return 11;
	      case 'C':
	      case 'c': return 12;
	      case 'D':
	      case 'd': return 13;
	      case 'E':
	      case 'e': return 14;
	      case 'F':
	      case 'f': return 15;
	      default:  return 0;
	    }
	  }
	
	
		public static char[] byteToChar(byte b) {			
		    
			char[] chars=new char[2];

			// Masking before the shift keeps sign bits out. For 0xA5, (b & 0xf0) is 160, and
			// shifting by 4 gives 10, which becomes 'a', while the low nibble 5 becomes '5'.
			byte b0=(byte)((b & 0xf0)>> 4);
			byte b1=(byte)(b & 0xf);
		    	
			if(b0<10) {
		    	chars[0]=(char)(b0 + '0');
		    } else {
		    	b0=(byte)(b0-10);
		    	chars[0]=(char)((byte)(b0 + (byte)'a'));
		    }

			if(b1<10) {
		    	chars[1]=(char)(b1 + '0');
		    } else {
		    	b1=(byte)(b1-10);
		    	chars[1]=(char)((byte)(b1 + (byte)'a'));
		    }

		    return chars;
		  }
	  
	  
	public static byte[] getBytes(String hex, int length) {
		byte[] buffer = new byte[length];
	    return HexUtils.getBytes(hex, buffer);
	  }    

	public static byte[] getBytes(String value, byte[] buffer) {
		
		String  t = value.trim();
		StringBuilder hex = new StringBuilder(t);

	    // The length check prevents substring from throwing on an empty or one-character string.
	    if (hex.length() > 1 && hex.substring(0,2).equals("0x")) hex.delete(0, 2);

	    // two hex digits per byte
	    for (int i = 0; Math.floor(hex.length() / 2) > i && i < buffer.length; i++) {
	      // Writes min(digits / 2, buffer.length) bytes, so "0x1a2" yields one byte 0x1a and the
	      // odd trailing digit is ignored; buffer bytes past those written keep their prior
	      // values.
	      buffer[i]	= (byte) (HexUtils.charToByte(hex.charAt( 2 * i )) << 4);
	      buffer[i] = (byte) (buffer[i] | HexUtils.charToByte(hex.charAt( 2 * i + 1 )));	      
	    }
	    return buffer;
	  }    
	
	public static byte[] getBytes(Long l, int byte_length) {
		byte[] buffer = new byte[byte_length];
		return HexUtils.getBytes(l, buffer);
	}

	public static byte[] getBytes(Long l, byte[] buffer) {

		for(int i=0; i<8; i++) {
    		// Fills buffer[0..7] least significant byte first; for l = 0x0102, buffer[0] is 0x02,
    		// buffer[1] is 0x01 and the rest are 0.
    		buffer[i] = (byte) ((l & (0x00FFL << (8L * i) )) >> (8L * i));    			
    	}
		return buffer;
	}
		
	
	  static public String bytesToHex(final byte[] b, int offset, int len) {
		    final StringBuilder result = new StringBuilder();
		    for (int j = offset; j < offset + len; j++) {
		      String dd = Integer.toString(b[j] & 0xFF, 16);
		      if (dd.length() == 1) result.append("0");
		      result.append(dd);
		    }
		    return result.toString();
		  }

	  static public String bytesToHex(final byte[] b) {
		    final StringBuilder result = new StringBuilder();
		    for (byte i : b) {
		      String dd = Integer.toString(i & 0xFF, 16);
		      if (dd.length() == 1) result.append("0");
		      result.append(dd);
		    }
		    return result.toString();
		  }
	
		public static byte[] hexToBytes(String hexString) {
			// Returns null for odd length instead of dropping a digit; no "0x" prefix is stripped
			// here.
			if (hexString.length() % 2 != 0) return null;
			int n = hexString.length() / 2;
			byte[] buffer = new byte[n];
			for (int i = 0; i < n; i++) {
				buffer[i] = (byte) ((HexUtils.charToByte(hexString.charAt( 2 * i )) << 4 ) | HexUtils.charToByte(hexString.charAt( 2 * i + 1 )));
			}
			return buffer;
		  }    
		
		
		static public String getHex(byte[] raw) {
			if (raw == null) {
				return null;
			}
			final StringBuilder hex = new StringBuilder(2 * raw.length);
			for (final byte b : raw) {
				// Table lookup per nibble: the byte 0x3c gives HEXES.charAt(3) followed by
				// HEXES.charAt(12), that is "3c".
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		}
	
}
