/*
 * Gives Base64 encoding and decoding through one Encoder chosen once at class load. It uses
 * java.util.Base64, reached by reflection, when that class is present, and otherwise
 * javax.xml.bind.DatatypeConverter. Both variants return null for null input and pass any other
 * input to the chosen library.
 */
package de.pelravan.globals;

import java.lang.reflect.Method;

import javax.xml.bind.DatatypeConverter;

public class Base64Native {
    
	public interface Encoder {
		public String encode(byte[] b);
		public byte[] decode(String b64);
	}
	
	private static final Encoder encoder;
	static {
		Encoder e;
		// Any failure in this block, such as the class or a method not existing, drops to the
		// DatatypeConverter variant below.
		try {
			final Class<?> b64_c = Class.forName("java.util.Base64");

			final Object b64 = b64_c.getMethod("getEncoder").invoke(null);
			final Object bb64 = b64_c.getMethod("getDecoder").invoke(null);

			e = new Encoder() {
				
				// Methods are looked up on the runtime classes of the encoder and decoder objects
				// obtained above and are invoked reflectively on every call.
				final Method b64_es = b64.getClass().getMethod("encodeToString", byte[].class);

				final Method b64_dec = bb64.getClass().getMethod("decode", String.class);

				public byte[] decode(String b64) {
					if(b64 == null) return null;
					try {
						return (byte[]) b64_dec.invoke(bb64, b64);
					} catch(Exception e) {
						// Reflective errors, including those caused by input the decoder rejects,
						// surface as RuntimeException with the original cause attached.
						throw new RuntimeException("Base64 decoding failed", e);
					}
				}
				
				public String encode(byte[] b) {
					if(b == null) return null;
					try {
						return (String) b64_es.invoke(b64, b);
					} catch(Exception e) {
						throw new RuntimeException("Base64 encoding failed", e);
					}
				}
			};
		} catch (Exception ee) {
			e = new Encoder() {
				
				@Override
				public String encode(byte[] b) {
					if(b == null) return null;
					return DatatypeConverter.printBase64Binary(b);
				}

				@Override
				public byte[] decode(String b64) {
					if(b64 == null) return null;
					return DatatypeConverter.parseBase64Binary(b64);
				}
			};
		}
		encoder = e;
	}
	
	public static String encode(byte[] b) {
		return encoder.encode(b);
	}
	
	public static byte[] decode(String b64) {
		return encoder.decode(b64);
	}
}
