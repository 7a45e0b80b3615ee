package stubs.device;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.List;

/**
 * Stand-in for a device's SSH server (Apache MINA SSHD), on the device's host and the port of key
 * {@code ssh}: user root logs in with the public key of the device's key pair (the one DeviceBmx
 * hands out over BMX), and its SFTP subsystem serves a temporary folder as the device's file
 * system. The folder holds {@code /config/yabus/tunneling_ia} with the value of key
 * {@code tunneling_ia} (no such file without the key).
 */
public class DeviceSsh implements AutoCloseable {

	private final SshServer server = SshServer.setUpDefaultServer();
	private final Path root = Files.createTempDirectory("device-fs");

	public DeviceSsh(DeviceSettings settings) throws Exception {
		PublicKey key = AuthorizedKeyEntry.parseAuthorizedKeyEntry(DeviceBmx.keys(settings)[1].trim()).resolvePublicKey(null, PublicKeyEntryResolver.IGNORING);
		String ia = settings.get("tunneling_ia");
		if (ia != null) {
			Path file = root.resolve("config/yabus/tunneling_ia");
			Files.createDirectories(file.getParent());
			Files.write(file, ia.getBytes(StandardCharsets.US_ASCII));
		}
		server.setHost(settings.host());
		server.setPort(settings.getInt("ssh", 36));
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPublickeyAuthenticator((user, offered, session) -> user.equals("root") && KeyUtils.compareKeys(key, offered));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
	}

	public DeviceSsh start() throws IOException {
		server.start();
		return this;
	}

	@Override
	public void close() throws IOException {
		server.stop(true);
		FileUtils.deleteDirectory(root.toFile());
	}
}
