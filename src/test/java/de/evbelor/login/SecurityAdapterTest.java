package de.evbelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;

import stubs.device.DeviceStandIn;

public class SecurityAdapterTest {

	@Test
	public void theAdminLogsInAtTheDeviceAndListsItsUsers() throws Exception {
		DeviceStandIn device = new DeviceStandIn("--device", "sernr=BT0100000035", "fw=3.9.0", "http=18103", "admin=s3cr\u00e9t",
				"users=admin:Administrator,bt1:Editor").start();
		try {
			SecurityAdapter adapter = new SecurityAdapter(new URL("http://127.0.0.1:18103/"), SecurityAdapter.MODE_SYSTEM, "");
			assertEquals("admin", adapter.doSystemLogin("admin", "s3cr\u00e9t".toCharArray()).getUsername());
			// Without the accent the password is wrong, and a failed login returns null rather
			// than throwing.
			assertNull(adapter.doSystemLogin("admin", "s3cret".toCharArray()));
			SecurityAdapter.UserListItem[] users = adapter.getSystemUserList();
			assertEquals(2, users.length);
			// Users come back in the order they were configured, and toString gives the display
			// name, not the username.
			assertEquals("bt1", users[1].getUsername());
			assertEquals("Editor", users[1].toString());
		} finally {
			device.stop();
		}
	}
}
