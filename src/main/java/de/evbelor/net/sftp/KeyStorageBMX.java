/*
 * Fetches a user's private and public key over a BMX connection and decrypts them locally. init
 * stores the listener, opens the socket if needed, registers a crypto callback and sends one
 * request per wanted key, each carrying a fresh random 8-byte IV. Each reply arrives
 * asynchronously through receiveCrypto. It parses a little-endian header, builds an 8-byte
 * Blowfish key from the reply, decrypts the key bytes and reports to the listener. Once both
 * received flags are set, the callback is removed and finishedReceivingKeys fires, so the getters
 * hold data only after that.
 */
package de.evbelor.net.sftp;

import de.pelravan.globals.bmx.BMXPackets;
import de.evbelor.net.bmx.BrabeNix;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyStorageBMX implements KeyStorageInterface
{
	
	public static final boolean DEBUG = false;
	
	public static final int UID_ROOT = 0;
	public static final int UID_BT1 = 301;
	public static final int UID_BT2 = 302;
	public static final int UID_BT3 = 303;
	public static final int UID_BT4 = 304;

	private byte[] publicKey  = null;
	private byte[] privateKey = null;
	
	/**
	 * Received flags mean a reply was handled or the key was not requested; available flags mean a
	 * key was actually decrypted.
	 */
	private boolean privateAvailable = false;
	private boolean privateReceived  = false;
	private boolean publicAvailable  = false;
	private boolean publicReceived   = false;

	private BMXKeyListener bmxKeyListener;

	/**
	 * Set once per init and sent with the requests; receiveCrypto later reads the same array to
	 * decrypt, so a new init replaces it for any reply still pending.
	 */
	private final byte[] iv_idx = new byte[8];
	private final byte[] key_idx = new byte[8];
	
	private final BrabeNix con;
	private BMXListenerAdapter conListener;
	
	
	private final Random random = new SecureRandom();
	private final int uid;
	
	/**
	 * When true, replies carry no uid field, so the parse skips the uid check and reads length 4
	 * bytes earlier.
	 */
	private boolean skipResponseUid = false;
	
	public KeyStorageBMX(final BrabeNix con, final int uid)
	{
		this(con, uid, false);
	}
	
	
	
	public KeyStorageBMX(final BrabeNix con, final int uid, final boolean skipResponseUid)
	{
		this.con = con;
		this.uid = uid;
		this.skipResponseUid = skipResponseUid;
	}


	/**
	 * get the username belonging to the user ID {@link #uid}
	 */
	@Override
	public String getUsername()
	{
		switch (uid)
		{
			case UID_ROOT: return "root";
			case UID_BT1: return "bt1";
			case UID_BT2: return "bt2";
			case UID_BT3: return "bt3";
			case UID_BT4: return "bt4";
			// Any uid other than the five constants yields null.
			default:
				return null;
		}
	}


	
	@Override
	public void init(final BMXKeyListener bmxKeyListener, final boolean getPublic, final boolean getPrivate)
	{
		this.bmxKeyListener = bmxKeyListener;
		// Only one attempt is made to open the socket; if it still fails, the listener gets
		// keyRequestingFailed and no callback is registered and no request is sent.
		if (!con.isConnected())
			con.openSocket(true);
		if (!con.isConnected())
		{
			bmxKeyListener.keyRequestingFailed("Unable to establish a BMX connection");
			return;
		}

		this.conListener = new BMXListenerAdapter()
		{
			@Override
			public void getCrypto(final byte[] data)
			{
				receiveCrypto(data);
			}
		};
		
		// The callback is registered before any request is sent, so a reply that arrives at once
		// is still handled.
		this.con.addBMXListener(conListener);
		
		random.nextBytes(iv_idx);

		// Type 1 asks for the private key and type 2 for the public one, matching the key field
		// read in receiveCrypto. A key not requested is marked received, so the completion check
		// waits only for requested keys.
		if (getPrivate)
			con.sendPacket(BMXPackets.constructBMXCrypto( iv_idx, 1, uid));
		else
			privateReceived = true;
		if (getPublic)
			con.sendPacket(BMXPackets.constructBMXCrypto( iv_idx, 2, uid));
		else
			publicReceived = true;
	}



	private void finishRequest()
	{
		con.removeBMXListener(this.conListener);
	}



	private void receiveCrypto(final byte[] data)
	{
		int offset = 4;
	    // Fields are 32-bit little-endian ints starting at offset 4; for example, bytes 01 00 00
	    // 00 give 1. With a uid field, format is at 4, key at 8, uid at 12, length at 16, and the
	    // 256-byte block starts at 20. Without it, length is at 12 and the block at 16.
	    final int format = ((data[offset+3] & 0xFF) << 24)  | ((data[offset+2] & 0xFF) << 16)  | ((data[offset+1] & 0xFF) << 8)  | ((data[offset+0] & 0xFF) << 0);  offset += 4;
	    final int key = ((data[offset+3] & 0xFF) << 24)  | ((data[offset+2] & 0xFF) << 16)  | ((data[offset+1] & 0xFF) << 8)  | ((data[offset+0] & 0xFF) << 0);  		 offset += 4;
		if (!this.skipResponseUid)
		{
			final int uid = ((data[offset+3] & 0xFF) << 24)  | ((data[offset+2] & 0xFF) << 16)  | ((data[offset+1] & 0xFF) << 8)  | ((data[offset+0] & 0xFF) << 0);  			 offset += 4;
			if (this.uid != uid)
			{
				System.out.println("user id is not matching: " + this.uid + "!= " + uid);
				// A reply for another uid is dropped without changing any flag.
				return;
			}
		}
	    final int length = ((data[offset+3] & 0xFF) << 24)  | ((data[offset+2] & 0xFF) << 16)  | ((data[offset+1] & 0xFF) << 8)  | ((data[offset+0] & 0xFF) << 0);  		 offset += 4;
	    

	    System.out.println("length: " + length);
		// A non-positive length means no key exists, so the key is marked received but not
		// available. Any key value other than 1 is handled as the public key.
		if (length <= 0)
		{
			//key file is empty / key is not available
			if (key == 1)
			{
				privateReceived = true;
				bmxKeyListener.privateKeyReceived(false, "No key in evbeLor");
			}
			else
			{
				publicReceived = true;
				bmxKeyListener.publicKeyReceived(false, "No key in evbeLor");
			}
		}
		else
		{
			final byte[] keyBlock = new byte[256];
			System.arraycopy(data, offset, keyBlock, 0, keyBlock.length);
			// Eight bytes taken from fixed positions in the block form the Blowfish key.
			key_idx[0] = keyBlock[0x00000ea];
		    key_idx[1] = keyBlock[0x0000049];
		    key_idx[2] = keyBlock[0x00000b8];
		    key_idx[3] = keyBlock[0x0000020];
		    key_idx[4] = keyBlock[0x0000056];
		    key_idx[5] = keyBlock[0x0000024];
		    key_idx[6] = keyBlock[0x00000fc];
		    key_idx[7] = keyBlock[0x00000b1];
		    
			offset += keyBlock.length;
			final byte[] encKey = new byte[length];
			// The encrypted bytes are the last length bytes of the packet, located from the
			// packet's end rather than from offset.
			System.arraycopy(data, data.length-length, encKey, 0, encKey.length);

			try
			{
				// CFB8 with no padding yields exactly as many bytes as encKey holds.
				final Cipher cipher = Cipher.getInstance("Blowfish/CFB8/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key_idx, "Blowfish"), new IvParameterSpec(iv_idx));
				if (key == 1)
				{
					privateKey = cipher.doFinal(encKey);
					privateReceived = true;
					privateAvailable = true;
					bmxKeyListener.privateKeyReceived(true, null);
				}
				else
				{
					publicKey = cipher.doFinal(encKey);
					publicReceived = true;
					publicAvailable = true;
					bmxKeyListener.publicKeyReceived(true, null);
				}
			}
			catch (final Exception e)
			{
				// If decryption throws, that key gets neither flag and no per-key listener call.
				e.printStackTrace();
			}
		}
		// Checked after each handled reply; removing the callback stops later replies from
		// reaching this instance.
		if (privateReceived && publicReceived)
		{
			finishRequest();
			bmxKeyListener.finishedReceivingKeys(privateAvailable, publicAvailable, this);
		}
	}



	@Override
	public byte[] getPrivateKey()
	{
		// Stays null until a private key has been decrypted.
		return privateKey;
	}
	
	@Override
	public byte[] getPublicKey()
	{
		return publicKey;
	}

	@Override
	public boolean privateAvailable()
	{
		return privateAvailable;
	}

	@Override
	public boolean publicAvailable()
	{
		return publicAvailable;
	}
}
