package de.evbelor.net.bmx;

import de.pelravan.globals.bmx.BMXPackets;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXConnectionThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

/**
 * Reads the socket stream and splits it into length-prefixed packets. It answers pings, and a
 * helper thread sends pings. Interrupting this thread ends the connection.
 */
public class BrabeNixThread extends Thread implements IBMXConnectionThread {

	private static final boolean DEBUG_ERRORS	= true;
	private static final boolean DEBUG_ALL			= false;
	
	/**
	 * With 5 missed cycles of 15 s, about 75 s pass without a pong before reconnecting.
	 */
	private static final int PING_DELAY								= 15000;
	private static final int RECONNECT_NO_PONG_COUNT	= 5;
	/**
	 * A read that gets no data for 30 s throws an IOException, which ends the connection.
	 */
	private static final int SOCKET_TIMEOUT						= 30000;
	
	private static final byte[] PING_PACKET = BMXPackets.constructPingPacket();
	private static final byte[] PONG_PACKET = BMXPackets.constructPongPacket();
		
	private boolean reconnect = true;
	
	private BufferedInputStream in;
	private BufferedOutputStream out;
	private Socket socket;
	
	private IBMXConnection owner;
	
	/**
	 * Holds unparsed bytes from index 0 up to bufferUsed.
	 */
	private final byte[] buffer = new byte[8192];
	
	private PingPongThread ppt;
	private boolean pongReceived = false;
	private int noPongCounter = 0;
	
	private int bufferUsed = 0;
		
	/**
	 * Creates a new, not yet connected connection thread
	 * @param bmxc IBMXConnection-Object owning this thread
	 */
	public BrabeNixThread(IBMXConnection bmxc) {
		setName(this.getClass().getName());
		owner = bmxc;
	}
	
	/**
	 * Creates a new connection to the BMX server
	 * @param bmxc IBMXConnection-Object owning this thread
	 * @param socket Socket-Object to use, already connected to the server
	 */
	public BrabeNixThread(IBMXConnection bmxc, Socket socket) throws IOException {
		owner = bmxc;
		this.socket = socket;
		this.socket.setSoTimeout(SOCKET_TIMEOUT);
		out = new BufferedOutputStream(socket.getOutputStream());
		in = new BufferedInputStream(socket.getInputStream());
		
		// The reader starts before the ping chain, so the pong that answers the first ping is
		// read.
		start();
		startNewPingPong();
	}
	
	public void disableReconnect() {
		reconnect = false;
	}
	
	@Override
	public boolean endConnection() {
		System.out.println(getName() + " " + getId()+ ": endConnection()");
		try {
			if (ppt != null) {
				ppt.interrupt();
			}
			
			if(in != null) {
				in.close();
			}
			if(socket != null && ! socket.isClosed()) {
				if (out != null) {
					out.close();
				}
				socket.close();
			}
			return true;
		} catch(IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Always interrupts, so the read loop ends even if a close throws.
			this.interrupt();
		}
	}
	
	@Override
	public boolean openSocket(String ip, int port) {
		System.out.println(getName() + " " + getId() + " " + "openSocket("+ip+", "+port+")");
		try {
			socket = new Socket(ip, port);
			socket.setSoTimeout(SOCKET_TIMEOUT);
			
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());
			
			// start() is allowed only once per Thread object, so a second call ends in the catch
			// and returns false.
			start();
			startNewPingPong();
			
			return true;
		} catch(Exception ex) {
			System.out.println(getName() + " " + getId() + " (" + ip + ":" + port + ") " + ex.getLocalizedMessage());
			return false;
		}
	}
	
	
	@Override
	public void sendPacket(byte[] data) {
		// Nothing is sent once the connection has ended.
		if (isInterrupted()) {
			return;
		}
		if(out != null) {
			try {
				out.write(data);
				out.flush();
			} catch(IOException ex) {
				System.out.println(getName() + " " + getId() + ": unable to send packet " + ex.getMessage());
				// A failed write ends the read loop, which then triggers a reconnect.
				interrupt();
			}
		}
	}
	
	
	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				// New bytes are appended after the unparsed remainder.
				int n = in.read(buffer, bufferUsed, buffer.length - bufferUsed);
				if (n == -1) {
					// end of stream
					System.err.println(getName() + " " + getId() + ": Received end of stream...");
					if (!isInterrupted()) {
						interrupt();
					}
				} else {
					bufferUsed += n;
				}
			} catch(SocketException ex) {
				if (!isInterrupted()) {
					interrupt();
				}
			} catch (IOException ex) {
				if (!isInterrupted()) {
					interrupt();
				}
			} catch (IndexOutOfBoundsException ex) {
				System.out.println("INDEX OUT OF BOUNDS EXCEPTION....");
				
				if (!isInterrupted()) {
					if (DEBUG_ERRORS) System.out.println(getName() + " " + getId() + ": not interrupted. calling interrupt");
					interrupt();
				}
			}
			
			
			// split the buffer into packets; the first two bytes hold the packet length (little endian)
			boolean parse = true;
			while (bufferUsed >= 4 && parse) {
				// The little-endian length counts the whole packet, header included. Example: 0x0C
				// 0x00 means a 12-byte packet. At least 4 bytes are required because bytes 2..3
				// hold the packet type.
				int length = (buffer[0]&0xFF) | (buffer[1]&0xFF) << 8;
				
				// A zero length would never consume any bytes, and a length above the buffer size
				// can never be buffered, so the connection is ended.
				if (length == 0 || length > buffer.length) {
					System.out.println("trying to parse a package with announced command length " + length);
					// Dumps the whole 8192-byte buffer, including bytes beyond bufferUsed.
					System.out.println(toHexDump(buffer));
					
					interrupt();
					parse = false;
				} else if (length <= bufferUsed) {
					
					byte[] packet = new byte[length];
					System.arraycopy(buffer, 0, packet, 0, length);
					
					parsePacket(packet, length);
					
					bufferUsed -= length;
					// Moves the remaining bytes to the front.
					System.arraycopy(buffer, length, buffer, 0, bufferUsed);
				} else {
					parse = false;
				}
			}
		}
		
		System.out.println(getName() + " " + getId() + ": interrupted");
		
		// After disableReconnect, both cleanup and the owner notification are skipped.
		if (reconnect) {
			endConnection();
			
			owner.socketConnectionInterrupted();
		}
		
		owner = null;
	}
	
	/**
	 * Each row shows the offset, 16 hex bytes and their printable ASCII. Example: the second row
	 * starts with "0010: ".
	 */
	private static String toHexDump(byte[] buffer) {
		StringBuilder builder = new StringBuilder();
		int addr = 0;
		for (int i = 0; i < buffer.length; i += 16) {
			builder.append(String.format("%04X: ", addr));
			for (int j = 0; j < 16; j++) {
				if (i + j < buffer.length) {
					builder.append(String.format("%02X ", buffer[i + j]));
				} else {
					builder.append("   ");
				}
			}
			builder.append(" ");
			for (int j = 0; j < 16 && i + j < buffer.length; j++) {
				byte c = buffer[i + j];
				if (c >= 0x20 && c <= 0x7E) builder.append((char) c);
				else builder.append(".");
			}
			builder.append("\n");
			addr += 16;
		}
		return builder.toString();
	}
	
	
	private void parsePacket( byte[] data, int length ) {
		// A 1 to 3 byte packet has no type; it has already been removed from the buffer and is
		// only logged.
		if (data.length < 4) {
			System.out.println("unexpectedly short bmx packet received: " + data.length + "/" + length);
			System.out.println(toHexDump(data));
			
			return;
		}
		
		switch (data[2]&0xFF | data[3] << 8) {
			case 10:	// ping
				// Server pings are answered here and never reach the owner.
				sendPacket(PONG_PACKET);
				break;
				
			case 11:	// pong
				pongReceived = true;
				break;
			
			default:
				// errors while parsing a single packet must not end the connection
				try {
					owner.parsePacket(data, length);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}
	}
	

	private void startNewPingPong() {
		pongReceived = false;
		
		ppt = new PingPongThread();
		ppt.start();
	}
	
	/**
	 * This thread keeps the connection alive with the BMX server. If RECONNECT_NO_PONG_COUNT cycles pass without a received PONG,
	 * it interrupts the connection thread to trigger reconnection
	 */
	class PingPongThread extends Thread {

		@Override
		public void run() {
			setName("PingPongThread");
			
			// Each PingPongThread sends one ping, waits, checks for a pong, then starts its
			// successor. The chain stops when the connection thread is interrupted.
			sendPacket(PING_PACKET);
			
			try {
				Thread.sleep(PING_DELAY);
				
				if (! pongReceived) {
					noPongReceived();
				} else if (noPongCounter > 0) {
					System.out.println(getName() + " " + getId() + ": Received pong again...");
					// The counter resets at the first pong after any misses.
					noPongCounter = 0;
				}
				
				if (! BrabeNixThread.this.isInterrupted()) {
					startNewPingPong();
				}
			} catch (InterruptedException ex) {
				// An interrupt during the sleep, as sent by endConnection, ends the chain without
				// starting a successor.
				this.interrupt();
			}
		}
		
		/**
		 * If no Pong is received in a time period of PING_DELAY,
		 * noPongCounter is incremented. If RECONNECT_NO_PONG_COUNT times without
		 * Pong reached, the connection thread is interrupted to trigger reconnection.
		 */
		private void noPongReceived() {
			noPongCounter++;
			
			System.out.println(new Date() + " " + getName() + " " + getId() + ": no pong received (" + noPongCounter + ")");
			if (noPongCounter >= RECONNECT_NO_PONG_COUNT) {
				noPongCounter = 0;
				
				System.out.println(getName() + " " + getId() + ": too long without pongs. calling reconnect");
				BrabeNixThread.this.interrupt();
			}
		}
		
	}
	
}
