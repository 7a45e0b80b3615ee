/*
 * Handler for the javascript protocol, placed where the JDK looks up protocol handlers by default,
 * so such URLs can be built and opened.
 */
package sun.net.www.protocol.javascript;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(final URL u) throws IOException {
		// connect only prints; reading still fails because URLConnection's default getInputStream
		// throws UnknownServiceException.
		return new URLConnection(u) {

			@Override
			public void connect() throws IOException {
				System.out.println("connect...");

			}
		};
	}

}
