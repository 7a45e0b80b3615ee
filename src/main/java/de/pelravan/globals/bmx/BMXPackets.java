package de.pelravan.globals.bmx;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.utils.ByteConv;

/**
 * Builds the packets a BMX client sends. Every packet is
 * [length u16 LE, the whole packet][command u16 LE][payload]; numbers are little-endian, strings
 * NUL-terminated (ISO-8859-1).
 * <p>
 * Command numbers: a request carries the number of the answer it asks for, as BrabeNix.parsePacket
 * reads the answers: identification 0, address table 6, system 30, job types 100, job list 101,
 * job 102, store job 103, add job 104, delete job 105, crypto 123, EnOcean 129, EasyWave 134.
 * The same in both directions: online 1, offline 2 (also the disconnect, as the server's
 * disconnect is 2), telegram 4, ping 10, pong 11. The login has no answer of its own and takes 3,
 * between the connection commands and the telegram.
 */
public class BMXPackets {

    /**
     * @param command
     * @param payloadLength
     * @return a packet of that size, length and command filled in
     */
    private static byte[] packet(int command, int payloadLength) {
        byte[] packet = new byte[4 + payloadLength];
        ByteConv.short2byte(packet, 0, packet.length);
        ByteConv.short2byte(packet, 2, command);
        return packet;
    }

    /**
     * a packet of a u32 and a string
     */
    private static byte[] packet(int command, int number, String text) {
        byte[] chars = (text == null ? "" : text).getBytes(ByteConv.iso88591);
        byte[] packet = packet(command, 4 + chars.length + 1);
        ByteConv.long2byteIP(number, packet, 4);
        System.arraycopy(chars, 0, packet, 8, chars.length);
        return packet;
    }

    /**
     * a packet of a u16 sub-command and data
     */
    private static byte[] packet(int command, int sub, byte[] data) {
        byte[] packet = packet(command, 2 + data.length);
        ByteConv.short2byte(packet, 4, sub);
        System.arraycopy(data, 0, packet, 6, data.length);
        return packet;
    }

    public static byte[] constructPingPacket() {
        return packet(10, 0);
    }

    public static byte[] constructPongPacket() {
        return packet(11, 0);
    }

    /**
     * @param sub 0 name, 1 version, 2 protocol, 3 protocol version; byte 4 holds it, the text starts at 8
     * @param text
     */
    public static byte[] constructBMXIdentification(int sub, String text) {
        return packet(0, sub & 0xFF, text);
    }

    /**
     * @param loginType u32 at 4
     * @param loginId from 8
     */
    public static byte[] constructAuthPacket(int loginType, String loginId) {
        return packet(3, loginType, loginId);
    }

    /**
     * @param clientname from 8
     */
    public static byte[] constructOnlinePacket(String clientname) {
        return packet(1, 0, clientname);
    }

    public static byte[] constructOfflinePacket() {
        return packet(2, 0);
    }

    public static byte[] constructDisconnectPacket() {
        return packet(2, 0);
    }

    /**
     * @param sub 3 on, 4 off
     * @param data
     */
    public static byte[] constructEnOcean(int sub, byte[] data) {
        return packet(129, sub, data);
    }

    /**
     * @param sub 3 on, 4 off
     * @param data
     */
    public static byte[] constructEasyWave(int sub, byte[] data) {
        return packet(134, sub, data);
    }

    public static byte[] constructGetTeleTabelle() {
        return packet(6, 0);
    }

    public static byte[] constructAutoPossibility() {
        return packet(100, 0);
    }

    public static byte[] constructAutoListe() {
        return packet(101, 0);
    }

    /**
     * @param jobData its index goes to 4
     */
    public static byte[] constructGetAutoItem(BMXBasicJobData jobData) {
        return indexPacket(102, jobData);
    }

    /**
     * @param jobData its index goes to 4
     */
    public static byte[] constructDeleteAutoItem(BMXBasicJobData jobData) {
        return indexPacket(105, jobData);
    }

    private static byte[] indexPacket(int command, BMXBasicJobData jobData) {
        byte[] packet = packet(command, 4);
        ByteConv.long2byteIP(jobData.getIndex(), packet, 4);
        return packet;
    }

    /**
     * @param jobData its record goes to 4
     */
    public static byte[] constructAddAutoItem(BMXJobData jobData) {
        return jobPacket(104, jobData);
    }

    /**
     * @param jobData its record goes to 4
     */
    public static byte[] constructStoreAutoItem(BMXJobData jobData) {
        return jobPacket(103, jobData);
    }

    private static byte[] jobPacket(int command, BMXJobData jobData) {
        byte[] data = jobData.getBytes();
        byte[] packet = packet(command, data.length);
        System.arraycopy(data, 0, packet, 4, data.length);
        return packet;
    }

    /**
     * a telegram (command 4) in the layout BMXTelegram reads: 4-5 address, 6-7 id, 8-15 date
     * (double LE, days), 16-17 status, 18-33 value
     * 
     * @param tele
     */
    public static byte[] constructTelegram(BMXTelegram tele) {
        return telegram(tele.getAddress(), tele.getId(), tele.getDate(), tele.getStatus(), tele.getValue());
    }

    /**
     * a telegram without date; all zero it is the end-of-table telegram
     * 
     * @param address
     * @param id
     * @param status bit 7 extern, bits 4-6 function, bits 0-3 size
     * @param value 16 bytes
     */
    public static byte[] constructTelegram(int address, int id, int status, byte[] value) {
        return telegram(address, id, 0.0, status, value);
    }

    private static byte[] telegram(int address, int id, double date, int status, byte[] value) {
        byte[] packet = packet(4, 30);
        ByteConv.short2byte(packet, 4, address);
        ByteConv.short2byte(packet, 6, id);
        System.arraycopy(ByteConv.long2byte64(Double.doubleToLongBits(date)), 0, packet, 8, 8);
        ByteConv.short2byte(packet, 16, status);
        System.arraycopy(value, 0, packet, 18, Math.min(value.length, 16));
        return packet;
    }

    /**
     * the request for a key, laid out as its answer: 8 key type, 12 uid, 16-23 the IV the key
     * comes encrypted with
     * 
     * @param iv 8 bytes
     * @param keyType 1 private, 2 public
     * @param uid
     */
    public static byte[] constructBMXCrypto(byte[] iv, int keyType, int uid) {
        byte[] packet = packet(123, 20);
        ByteConv.long2byteIP(keyType, packet, 8);
        ByteConv.long2byteIP(uid, packet, 12);
        System.arraycopy(iv, 0, packet, 16, 8);
        return packet;
    }

    /**
     * @param sub u32 at 4 (1: date and time)
     * @param data from 8
     */
    public static byte[] constructGetSystem(byte sub, String data) {
        return packet(30, sub, data);
    }
}
