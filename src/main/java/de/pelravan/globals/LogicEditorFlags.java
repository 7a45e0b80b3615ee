/*
 * Holds a fixed debug switch and a host address field that callers may reassign.
 */
package de.pelravan.globals;

public class LogicEditorFlags {
	public static final boolean DEBUG_VISU_PLUGIN=false;
	
    public static String YALE_HOST = "127.0.0.1";
}
