package de.evbelor.utils;

import de.pelravan.globals.Base64Native;

/**
 * Base64 under the name the network settings and the licence code use; the work is Base64Native's.
 */
public class Base64 extends Base64Native {
}
