package stubs.relay;

import org.apache.sshd.client.future.OpenFuture;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.forward.TcpipServerChannel;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import stubs.device.DeviceSettings;

/**
 * Stand-in for the relay server in front of a virtual device: an SSH server (Apache MINA SSHD) on
 * all addresses that lets the token's user in by the token's key and opens the local port
 * forwards (direct-tcpip) SSHConnection asks for. A forward to port P goes to P on the fronted
 * device's host, so the device may listen on 127.0.0.2 beside the starter's own forwards on
 * 127.0.0.1, or on 127.0.0.1 of a second host (netns-peer). Started by DeviceStandIn for a device
 * with the keys relay (the relay's SSH port), relayuser (demo) and relaykey (the public key file
 * TokenMaker wrote, target/relay/id.pub). Like a real relay it keeps its host key, in the file of
 * key relayhostkey (target/relay/hostkey).
 */
public class Relay {

	private final SshServer sshd = SshServer.setUpDefaultServer();

	public Relay(DeviceSettings device) {
		String user = device.get("relayuser", "demo");
		sshd.setPort(device.getInt("relay", 22));
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Paths.get(device.get("relayhostkey", "target/relay/hostkey"))));
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(Paths.get(device.get("relaykey", "target/relay/id.pub"))) {
			@Override
			protected boolean isValidUsername(String name, ServerSession session) {
				return user.equals(name);
			}
		});
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.setChannelFactories(List.of(new TcpipServerChannel.TcpipFactory(TcpForwardingFilter.Type.Direct) {
			@Override
			public Channel createChannel(Session session) {
				return new TcpipServerChannel(getType(), getExecutorService()) {
					@Override
					protected OpenFuture doInit(Buffer asked) {
						asked.getString(); // the host asked for, 127.0.0.1: the device's host instead
						Buffer to = new ByteArrayBuffer();
						to.putString(device.host());
						to.putBuffer(asked);
						return super.doInit(to);
					}
				};
			}
		}));
	}

	public Relay start() throws IOException {
		sshd.start();
		return this;
	}

	public void stop() {
		try {
			sshd.stop(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
