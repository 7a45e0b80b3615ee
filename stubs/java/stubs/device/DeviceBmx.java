package stubs.device;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a device's BMX TCP server (its bus, jobs and keys for BMX clients), on the
 * device's host and the port of key {@code bmx}. Every packet both ways is [length u16 LE, whole
 * packet][command u16 LE][payload]; the requests are laid out as BMXPackets builds them. It
 * answers: identification (0) with its own of the same sub-command (name "BMX " + key {@code name},
 * version key {@code fw}, protocol "BMX", protocol version 1.0); online/offline (1/2); login
 * (3) and every telegram (4) it logs; a telegram it puts on its bus (stamped with its clock's
 * date, kept in its table when it carries a value, sent to every online client); the address
 * table (6) as telegrams and the end marker (address 0, date 0); ping (10) with pong; GetSystem
 * (30) sub 1 with its date and time {@code dd.MM.yyyy HH:mm:ss}; job types (100) and job list
 * (101), each ended by LibID 0/0/0; the key requests (123) of uid 0 (root) with the key pair it
 * makes at start, in the 256-byte block with the Blowfish/CFB8 key at the places the client reads
 * it, encrypted with the request's IV (other uids: length 0, no key). It answers no read request.
 * <p>
 * Keys: {@code bmx} (port), {@code table} (the address table it starts with, {@code GA:HEX,...},
 * GA as main/middle/sub or main/sub, HEX the value bytes; each entry an internal switch
 * telegram), {@code tick} (ms: it then puts the telegram of {@code tele}, GA:HEX, default
 * 1/0/1:01, on its bus that often; none without it), {@code timereceiver} ({@code no}: its job
 * list holds no time receiver job, {@code date}: a date receiver job instead; it always holds
 * one other job), {@code clock} (minutes its clock is ahead, default 0), {@code ep} (ep string:
 * passphrase of the private key; without it the key is not encrypted). While it runs,
 * {@code table} follows the telegrams it got; the key pair is {@link #keys} (DeviceSsh reads it
 * too).
 */
public class DeviceBmx implements AutoCloseable {

	private static final int[] KEY_PLACES = { 0xea, 0x49, 0xb8, 0x20, 0x56, 0x24, 0xfc, 0xb1 };
	private static final Map<DeviceSettings, String[]> KEYS = new WeakHashMap<>();

	private final DeviceSettings settings;
	private final ServerSocket server;
	private final Map<Integer, byte[]> table = new LinkedHashMap<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final Set<Socket> online = ConcurrentHashMap.newKeySet();
	private final Timer timer = new Timer(true);
	private final SecureRandom random = new SecureRandom();

	public DeviceBmx(DeviceSettings settings) throws Exception {
		this.settings = settings;
		for (String entry : settings.get("table", "").split(",")) {
			if (!entry.isEmpty()) {
				keep(stamp(telegram(entry)));
			}
		}
		keys(settings);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(settings.host(), settings.getInt("bmx", 1735)));
	}

	public DeviceBmx start() {
		daemon(this::accept);
		int tick = settings.getInt("tick", 0);
		if (tick > 0) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					bus(telegram(settings.get("tele", "1/0/1:01")));
				}
			}, tick, tick);
		}
		return this;
	}

	@Override
	public void close() throws IOException {
		timer.cancel();
		server.close();
		for (Socket c : clients) {
			c.close();
		}
	}

	/** the key pair of the device: {private key (PEM, encrypted with ep), public key (OpenSSH)} */
	public static synchronized String[] keys(DeviceSettings settings) throws Exception {
		if (!KEYS.containsKey(settings)) {
			KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
			ByteArrayOutputStream prv = new ByteArrayOutputStream();
			ByteArrayOutputStream pub = new ByteArrayOutputStream();
			String ep = settings.get("ep");
			pair.writePrivateKey(prv, ep == null ? null : ep.getBytes(StandardCharsets.UTF_8));
			pair.writePublicKey(pub, "root@device");
			KEYS.put(settings, new String[] { prv.toString(StandardCharsets.ISO_8859_1), pub.toString(StandardCharsets.ISO_8859_1) });
		}
		return KEYS.get(settings);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "bmx stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket c = server.accept();
				clients.add(c);
				daemon(() -> serve(c));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket c) {
		try (Socket s = c; DataInputStream in = new DataInputStream(c.getInputStream())) {
			while (true) {
				int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				if (length < 4) {
					break;
				}
				byte[] p = new byte[length];
				p[0] = (byte) length;
				p[1] = (byte) (length >> 8);
				in.readFully(p, 2, length - 2);
				answer(c, p);
			}
		} catch (Exception e) {
			// connection ended
		} finally {
			clients.remove(c);
			online.remove(c);
		}
	}

	private void answer(Socket c, byte[] p) throws Exception {
		switch (ByteConv.byte2short(p, 2)) {
		case 0:
			String[] ident = { "BMX " + settings.get("name", "Device"), settings.get("fw", "1.0.0"), "BMX", "1.0" };
			send(c, packet(0, ByteConv.long2byte(p[4]), text(ident[p[4] & 3])));
			break;
		case 1:
			online.add(c);
			break;
		case 2:
			online.remove(c);
			break;
		case 3:
			System.out.println("bmx stand-in: login type " + ByteConv.byte2long(p, 4) + " id " + ByteConv.byte2string(p, 8, p.length - 8));
			break;
		case 4:
			System.out.println("bmx stand-in: received telegram for " + ByteConv.byte2short(p, 4) + " function " + (p[16] >> 4 & 7));
			bus(p.clone());
			break;
		case 6:
			synchronized (table) {
				for (byte[] t : table.values()) {
					send(c, as(6, t));
				}
			}
			send(c, as(6, BMXPackets.constructTelegram(0, 0, 0, new byte[16])));
			break;
		case 10:
			send(c, packet(11));
			break;
		case 30:
			long now = System.currentTimeMillis() + settings.getInt("clock", 0) * 60000L;
			send(c, packet(30, ByteConv.long2byte(ByteConv.byte2long(p, 4)), text(ByteConv.byte2long(p, 4) == 1 ? new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(now)) : "")));
			break;
		case 100:
			send(c, packet(100, BMXJobList.LIBID_TIMERECEIVER.getLibID(), text("Time receiver")));
			send(c, packet(100, BMXJobList.LIBID_DATERECEIVER.getLibID(), text("Date receiver")));
			send(c, packet(100, new byte[4], text("")));
			break;
		case 101:
			String receiver = settings.get("timereceiver", "yes");
			if (receiver.equals("date")) {
				send(c, packet(101, ByteConv.long2byte(1), BMXJobList.LIBID_DATERECEIVER.getLibID(), text("Date receiver")));
			} else if (!receiver.equals("no")) {
				send(c, packet(101, ByteConv.long2byte(1), BMXJobList.LIBID_TIMERECEIVER.getLibID(), text("Time receiver")));
			}
			send(c, packet(101, ByteConv.long2byte(2), new byte[] { 1, 1, 1, 0 }, text("Logic")));
			send(c, packet(101, ByteConv.long2byte(0), new byte[4], text("")));
			break;
		case 123:
			send(c, key(ByteConv.byte2long(p, 8), ByteConv.byte2long(p, 12), Arrays.copyOfRange(p, 16, 24)));
			break;
		}
	}

	private byte[] key(int type, int uid, byte[] iv) throws Exception {
		if (uid != 0) {
			return packet(123, ByteConv.long2byte(1), ByteConv.long2byte(type), ByteConv.long2byte(uid), ByteConv.long2byte(0));
		}
		byte[] block = new byte[256];
		random.nextBytes(block);
		byte[] key = new byte[8];
		for (int i = 0; i < key.length; i++) {
			key[i] = block[KEY_PLACES[i]];
		}
		Cipher cipher = Cipher.getInstance("Blowfish/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(keys(settings)[type == 1 ? 0 : 1].getBytes(StandardCharsets.ISO_8859_1));
		return packet(123, ByteConv.long2byte(1), ByteConv.long2byte(type), ByteConv.long2byte(uid), ByteConv.long2byte(enc.length), block, enc);
	}

	/** puts a telegram on the bus: stamped, kept if it carries a value, sent to the online clients */
	private void bus(byte[] telegram) {
		keep(stamp(telegram));
		for (Socket c : online) {
			send(c, as(4, telegram));
		}
	}

	private void keep(byte[] telegram) {
		int function = telegram[16] >> 4 & 7;
		if (function == 0 || function == 3 || function == 4) {
			return;
		}
		StringBuilder entries = new StringBuilder();
		synchronized (table) {
			table.put(ByteConv.byte2short(telegram, 4), telegram);
			for (byte[] t : table.values()) {
				entries.append(entries.length() == 0 ? "" : ",").append(EIBAddress2.getStrAddress(ByteConv.byte2short(t, 4))).append(':');
				for (int i = 0; i < (t[16] & 15); i++) {
					entries.append(String.format("%02x", t[18 + i]));
				}
			}
		}
		settings.put("table", entries.toString());
	}

	/** GA:HEX as internal switch telegram */
	private static byte[] telegram(String entry) {
		String[] parts = entry.split(":");
		byte[] value = new byte[16];
		for (int i = 0; i < parts[1].length() / 2; i++) {
			value[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
		}
		return BMXPackets.constructTelegram(EIBAddress2.getValidAddress(parts[0]), 0, 0x20 | parts[1].length() / 2, value);
	}

	/** sets the date (days since 30.12.1899) to its clock */
	private byte[] stamp(byte[] telegram) {
		long now = System.currentTimeMillis() + settings.getInt("clock", 0) * 60000L;
		ByteBuffer.wrap(telegram).order(ByteOrder.LITTLE_ENDIAN).putDouble(8, (now + 2209165200000L) / 86400000.0);
		return telegram;
	}

	private static byte[] as(int command, byte[] telegram) {
		byte[] t = Arrays.copyOf(telegram, 34);
		t[0] = 34;
		t[1] = 0;
		t[2] = (byte) command;
		return t;
	}

	private static void send(Socket c, byte[] packet) {
		try {
			synchronized (c) {
				c.getOutputStream().write(packet);
			}
		} catch (IOException e) {
			// the reader ends the connection
		}
	}

	private static byte[] packet(int command, byte[]... parts) {
		int length = 4 + Arrays.stream(parts).mapToInt(b -> b.length).sum();
		ByteBuffer p = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) length).putShort((short) command);
		for (byte[] part : parts) {
			p.put(part);
		}
		return p.array();
	}

	private static byte[] text(String s) {
		return (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
	}
}
