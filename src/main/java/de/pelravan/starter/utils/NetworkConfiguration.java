/*
 * Reads and writes a device's network settings over a multicast channel. requestConfiguration
 * sends a getConfiguration request naming the keys for the device type and turns the matching
 * reply's data into a map; saveConfiguration encrypts the settings as JSON with an AES key derived
 * from the admin password and sends a setConfiguration request. Each request carries a random
 * invoke id, and its listener ignores replies with another command or id. A timeout thread reports
 * failure after five seconds unless a matching reply interrupts it first. getParams and dhcpStatus
 * give callers keys and values in the form each device type uses.
 */
package de.pelravan.starter.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.pelravan.globals.HashUtils;
import de.pelravan.globals.Version;
import de.pelravan.servlet.utils.auth.EncryptUtils;
import de.pelravan.starter.model.Device;
import de.evbelor.net.mcast.DatagramListener;
import de.evbelor.net.mcast.DatagramListenerAdapter;
import de.evbelor.net.mcast.MulticastThread;
import de.evbelor.net.mcast.packets.v2.BodyJSON;
import de.evbelor.net.mcast.packets.v2.EpDatagram;
import de.pelravan.globals.Base64Native;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetworkConfiguration {
    public static final boolean DEBUG = false;

    /**
     * Milliseconds, passed to Thread.sleep by both timeout threads.
     */
    private static final int MAX_WAIT_TIME = 5000;
    private static final Random rand = new Random();

    /**
     * Keys requested from non-module devices; the response map handed to the callback is keyed by
     * these exact strings.
     */
    private static final String[] PARAMS_EP = {
            "name",
            "use_dhcpc",
            "ether_ip",
            "ether_nm",
            "default_gw",
            "dns_server1",
            "dns_server2",
            "dns_server3"
    };

    private static final String[] PARAMS_MODULE = {
            "config/general/name",
            "config/network/dhcpEnabled",
            "config/network/ipAddress",
            "config/network/netmask",
            "config/network/gateway",
            "config/network/dns[0]",
            "config/network/dns[1]",
            "config/network/dns[2]"
    };

    public static void requestConfiguration(MulticastThread mt, Device dev, Callback<HashMap<String, String>, Void> callback) {
        // The anonymous Runnable is run at once on the caller's thread; it only gives the timeout
        // thread and the listener shared fields so each can reach the other. The reply arrives
        // later through mt's listener.
        new Runnable() {
            // nextInt(Short.MAX_VALUE) yields 0 to 32766, so the cast to short never wraps to a
            // negative id.
            private final short invokeId = (short) rand.nextInt(Short.MAX_VALUE);
            private String[] params;
            private Thread timeout;
            private DatagramListener listener;

            @Override
            public void run() {
                params = getParams(dev);
                JsonArray array = new JsonArray();
                for (String param : params) {
                    array.add(new JsonPrimitive(param));
                }

                // create timeout handler
                timeout = new Thread(() -> {
                    try {
                        Thread.sleep(MAX_WAIT_TIME);
                        mt.removeListener(listener);
                        callback.call(null);
                    } catch (InterruptedException ignore) {
                    }
                });
                timeout.start();

                // create response listener
                listener = new DatagramListenerAdapter() {
                    @Override
                    public void receivedJSON(EpDatagram datagram, InetAddress src, int bus) {
                        // Filtering on command and invoke id keeps parallel requests from
                        // consuming each other's replies.
                        if (!(datagram.getBody() instanceof BodyJSON)) return;

                        BodyJSON body = (BodyJSON) datagram.getBody();
                        if (!body.checkCommand("getConfiguration") || !body.checkInvokeId(invokeId)) return;

                        if (body.checkType("response")) {
                            timeout.interrupt();
                            JsonObject data = body.getJSON().getAsJsonObject("data");
                            HashMap<String, String> map = new HashMap<>();
                            for (String param : params) {
                                // The reply is expected to carry every requested key in data,
                                // otherwise data.get yields null and getAsString cannot be called
                                // on it.
                                map.put(param, data.get(param).getAsString());
                            }
                            callback.call(map);
                            mt.removeListener(this);

                        } else if (body.checkType("message")) {
                            mt.removeListener(this);
                        }
                    }
                };
                mt.addListener(listener);

                // send request
                EpDatagram answer = EpDatagram.getDatagram(
                        (short) 0x0008,
                        (short) 0x0040,
                        BodyJSON.getConfigurationRequest(invokeId, dev.getSernrAsInt(), array));

                // Sent only after the listener is registered, so an early reply cannot be missed.
                mt.sendBytes(answer.getBytes());
            }
        }.run();
    }

    public static void saveConfiguration(MulticastThread mt, HashMap<String, Object> settings, Device dev, String sshString, char[] adminPasswd, Callback<Object, Void> callback) {
        new Runnable() {
            private final short invokeId = (short) rand.nextInt(Short.MAX_VALUE);
            private Thread timeout;
            private DatagramListener listener;

            @Override
            public void run() {
                // Works on a copy so the finally block can zero it without wiping the caller's
                // array.
                char[] adminPasswdCopy = copyPassword(adminPasswd);
                try {
                    Cipher aesCipher = Cipher.getInstance("AES");
                    MessageDigest md5Hasher = MessageDigest.getInstance("MD5");

                    // prepare JSON data
                    JsonObject json = new JsonObject();
                    // Added first, so a settings entry with the same key would replace it.
                    json.addProperty("sshString", sshString);
                    for (Map.Entry<String, Object> entry : settings.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        System.out.println(key + " => " + value);
                        // Only String and Boolean values are sent; entries of any other type are
                        // skipped without notice.
                        if (value instanceof String) {
                            json.addProperty(key, (String) value);
                        } else if (value instanceof Boolean) {
                            json.addProperty(key, (Boolean) value);
                        }
                    }

                    // Calculate the md5passwd
                    boolean usePasswordHashingForClassicDevices = (
                            dev.isType("BT090\\d{5}30") && Version.isNewerOrEqual(dev.getVersion(), "1.6.0") ||
                                    dev.isType("BT091\\d{5}30") && Version.isNewerOrEqual(dev.getVersion(), "1.0.0") ||
                                    dev.isType("BT0(10|14|30|54)\\d{5}3[15]") ||
                                    dev.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]") && Version.isNewerOrEqual(dev.getVersion(), "3.0.1") ||
                                    dev.isTypeModule()

                    );
                    if (usePasswordHashingForClassicDevices) {
                        String passwd = adminPasswdCopy == null ? "" : new String(adminPasswdCopy);
                        String userpassHash;
                        if (dev.isTypeModule()) {
                            userpassHash = EncryptUtils.doEncrypt("admin", passwd);
                        } else {
                            userpassHash = HashUtils.doHash("admin", passwd);
                        }
                        // Module devices and the others use different hash helpers, both with the
                        // user "admin", and the result is digested as ISO-8859-1 bytes.
                        md5Hasher.update(userpassHash.getBytes(StandardCharsets.ISO_8859_1));
                    } else {
                        // no password hashing for old eP versions
                        byte[] adminPasswdBytes = toBytes(adminPasswdCopy);
                        md5Hasher.update(adminPasswdBytes);
                        Arrays.fill(adminPasswdBytes, (byte) 0);
                    }
                    // The 16-byte MD5 digest serves directly as an AES-128 key.
                    byte[] md5hash = md5Hasher.digest();
                    SecretKeySpec key = new SecretKeySpec(md5hash, "AES");

                    // With the standard provider, "AES" means ECB with PKCS5 padding, so the
                    // ciphertext is the plaintext length rounded up to the next multiple of 16,
                    // with a full extra block when it is already a multiple: 1023 bytes give 1024
                    // and pass the limit, 1024 bytes give 1040 and are rejected.
                    aesCipher.init(Cipher.ENCRYPT_MODE, key);
                    byte[] enc = aesCipher.doFinal(json.toString().getBytes(StandardCharsets.ISO_8859_1));

                    if (enc.length > 1024) {
                        // Payload is bigger than 1kb
                        callback.call("Payload is bigger than 1kb");
                        return;
                    }

                    // create timeout handler
                    timeout = new Thread(() -> {
                        try {
                            Thread.sleep(MAX_WAIT_TIME);
                            // msg_no -1: the panel's timeout message
                            callback.call(JsonParser.parseString("{\"msg_no\": -1, \"msg\": \"No Response\"}"));
                        } catch (InterruptedException ignore) {
                        }
                        // Unlike requestConfiguration, the listener is also removed after an
                        // interrupt; the reply handler has removed it already by then.
                        mt.removeListener(listener);
                    });
                    timeout.start();

                    // create response listener
                    listener = new DatagramListenerAdapter() {
                        @Override
                        public void receivedJSON(EpDatagram datagram, InetAddress src, int bus) {
                            if (!(datagram.getBody() instanceof BodyJSON)) return;

                            BodyJSON body = (BodyJSON) datagram.getBody();
                            if (!body.checkCommand("setConfiguration") || !body.checkInvokeId(invokeId)) return;

                            // Only a message reply completes the request; other types are ignored
                            // and leave the timeout running.
                            if (body.checkType("message")) {
                                timeout.interrupt();
                                mt.removeListener(this);
                                callback.call(body.getJSON());
                            }
                        }
                    };
                    mt.addListener(listener);

                    // send request
                    EpDatagram answer = EpDatagram.getDatagram((short) 0x0008, (short) 0x0040, BodyJSON.setConfigurationRequest(invokeId, dev.getSernrAsInt(), Base64Native.encode(enc)));
                    mt.sendBytes(answer.getBytes());

                } catch (Exception ex) {
                    // Failures before sending, such as a missing cipher or digest, reach the
                    // callback as the exception message, which may be null.
                    if (timeout != null) timeout.interrupt();
                    callback.call(ex.getMessage());
                } finally {
                    // Runs on every exit, including the early return for oversized payloads.
                    PasswordUtils.clear(adminPasswdCopy);
                }
            }
        }.run();
    }

    private static byte[] toBytes(char[] arr) {
        // A null array encodes to no bytes; encoding straight from the CharBuffer avoids an
        // intermediate String, and remaining() gives the exact length, so for example "ä" becomes
        // 2 bytes.
        if (arr == null) return new byte[0];
        ByteBuffer buf = StandardCharsets.UTF_8.encode(CharBuffer.wrap(arr));
        byte[] result = new byte[buf.remaining()];
        buf.get(result);
        return result;
    }

    private static char[] copyPassword(char[] password) {
        if (password == null) return null;
        return Arrays.copyOf(password, password.length);
    }

    /**
     * Returns the shared static arrays, so a caller that changes them changes every later request.
     */
    public static String[] getParams(Device device) {
        if (device.isTypeModule()) {
            return PARAMS_MODULE;
        }
        return PARAMS_EP;
    }

    /**
     * Module devices take a Boolean and others the strings "yes" or "no"; both kinds pass
     * saveConfiguration's type filter.
     */
    public static Object dhcpStatus(Device device, boolean value) {
        if (device.isTypeModule()) {
            return value;
        }
        return value ? "yes" : "no";
    }
}
