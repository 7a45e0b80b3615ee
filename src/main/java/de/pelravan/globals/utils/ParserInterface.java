package de.pelravan.globals.utils;

/**
 * Parses the radio data (EnOcean, EasyWave, UDP monitor) a BMX packet carries, starting at offset.
 */
public interface ParserInterface {

    void parse(byte[] packet, int offset);
}
