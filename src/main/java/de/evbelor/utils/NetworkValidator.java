package de.evbelor.utils;

/**
 * Checks the static network settings of a device before they are sent. validate returns 0 when
 * all values pass, else the code of the first fault, checked in this order:
 * 1 the IP is no dotted IPv4 address;
 * 2 the IP is restricted (0.x.x.x, loopback 127.x.x.x, multicast and above 224-255.x.x.x);
 * 6 the netmask is no contiguous mask of /1 to /30;
 * 3 the IP is the broadcast address of its subnet;
 * 4 the IP is the network address of its subnet;
 * 5 the IP is reserved (link-local 169.254.x.x);
 * 7 the gateway is no IPv4 address;
 * 8 the gateway lies outside the subnet;
 * 9, 10, 11 DNS server 1, 2, 3 is no IPv4 address.
 * Gateway and DNS servers may be left empty.
 */
public class NetworkValidator {

	public static int validate(String ip, String netmask, String gateway, String dns1, String dns2, String dns3) {
		long addr = toLong(ip);
		if (addr < 0)
			return 1;
		long first = addr >>> 24;
		if (first == 0 || first == 127 || first >= 224)
			return 2;
		long mask = toLong(netmask);
		long host = ~mask & 0xffffffffL;
		if (mask <= 0 || (host & (host + 1)) != 0 || host < 3)
			return 6;
		if ((addr & host) == host)
			return 3;
		if ((addr & host) == 0)
			return 4;
		if ((addr >>> 16) == (169 << 8 | 254))
			return 5;
		if (!isEmpty(gateway)) {
			long gw = toLong(gateway);
			if (gw < 0)
				return 7;
			if ((gw & mask) != (addr & mask))
				return 8;
		}
		String[] dns = { dns1, dns2, dns3 };
		for (int i = 0; i < dns.length; i++) {
			if (!isEmpty(dns[i]) && toLong(dns[i]) < 0)
				return 9 + i;
		}
		return 0;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The address as an unsigned 32-bit number, -1 when it is no dotted IPv4 address */
	private static long toLong(String s) {
		if (s == null || !s.matches("(\\d{1,3}\\.){3}\\d{1,3}"))
			return -1;
		long res = 0;
		for (String part : s.split("\\.")) {
			int v = Integer.parseInt(part);
			if (v > 255)
				return -1;
			res = res << 8 | v;
		}
		return res;
	}
}
