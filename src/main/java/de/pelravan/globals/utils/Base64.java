package de.pelravan.globals.utils;

import de.pelravan.globals.Base64Native;

/**
 * Base64 under the name the login code uses; the work is Base64Native's.
 */
public class Base64 extends Base64Native {
}
