package de.pelravan.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HashUtilsTest {

	@Test
	public void theHashIsTheSameAsciiTextForTheSameUserAndPassword() {
		String hash = HashUtils.doHash("admin", "secret");
		assertEquals(SHA256_ADMIN_SECRET, hash);
		assertEquals(hash, HashUtils.doHash("admin", "secret".toCharArray()));
		assertNotEquals(hash, HashUtils.doHash("bt1", "secret"));
	}

	private static final String SHA256_ADMIN_SECRET = "901b281c4e0c4007e8526ef27153b79330811e733976d5e65c8343a39e54ec81";
}
