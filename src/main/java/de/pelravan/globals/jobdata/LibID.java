package de.pelravan.globals.jobdata;

/*
 * A simple Class for easy access to a given LibID 
 * 
 */
public class LibID 
{
	private int version;
	private int main;
	private int id; 
	
	/*
	 * Constructor
	 * 
	 * This constructor takes a byte array of four values (version, libID, libMain low byte,
	 * libMain high byte) to parse
	 * 
	 */		
	public LibID(byte[] libID)
	{
		// Needs at least four bytes. libMain is little-endian and masked, so it spans 0..65535;
		// for example, bytes 0x34 and 0x12 at positions 2 and 3 give 0x1234.
		main = (libID[2] & 0xff) | ((libID[3] & 0xff)<<8);
		// id and version are masked as well, so each spans 0..255.
		id = libID[1] & 0xff;
		version = libID[0] & 0xff;
	}
	
	/*
	 * Constructor
	 * 
	 * This constructor does not need to parse any libID data cause is takes the 
	 * parts as is.
	 *  
	 * @param libMain   The two bytes representing the LibMain part of the LibID
	 * @param libID	    The byte representing the LibID value
	 * @param version 	The version of this LibID
	 * 
	 */	
	public LibID(int libMain, int libID, int version)
	{
		this.main = libMain;
		this.id = libID;
		this.version = version;
	}
	
	/*
	 * Constructor
	 * 
	 * This constructor splits a magic number into its parts: the lowest byte is
	 * the version, the next byte the libID and the third byte the libMain.
	 *  
	 * @param magic   The magic number including the version information
	 * 
	 */		
	public LibID(int magic)
	{
		// Only the low three bytes are read, so libMain is limited to 0..255 here and bits 24..31
		// are dropped; for example, 0x030201 gives version 1, libID 2, libMain 3.
		version = magic & 0xff;
		id = (magic >> 8) & 0xff;		
		main = (magic >> 16) & 0xff;
	}		
	
	/*
	 * Get the LibID of this Object as one byte array
	 * 
	 * @return The LibID of this Object
	 * 
	 */
	public byte[] getLibID()
	{
		// Uses the same byte order the byte array constructor reads, so a LibID survives the round
		// trip through both.
		byte[] buf = new byte[4];
		
		buf[0] = (byte)version;
		buf[1] = (byte)id;		
		buf[2] = (byte)(main & 0xff);
		buf[3] = (byte)((main & 0xff00)>>8);
		
		return buf;
	}		
	
	/*
	 * Get the magic number of this Object
	 * 
	 * This is the LibID including the version byte in an integer representation.
	 * This is useful for easy comparisons for libIDs.
	 *  
	 * @return The magic number of this Object
	 * 
	 */	
	public int getMagic()
	{
		// Inverse of the int constructor. A libMain above 0xff fills the top byte and does not
		// survive that constructor.
		return version | (id << 8) | (main << 16);
	}	
	
	/*
	 * toString() method
	 * 
	 * This method will return the library data in a more readable way.
	 *  
	 */
	public String toString()
	{
		return "libMain: " + Integer.toHexString(main) + "\n" +
				"libID: " + Integer.toHexString(id) + "\n" +
				"version: " + Integer.toHexString(version);
			
	}		
		
	/*
	 * Get the version of this LibID as an integer.
	 * 
	 * @return An integer holding the version
	 * 
	 */
	public int getVersion()
	{
		return this.version;
	}
	
	/*
	 * Get the libMain of this LibID as an integer.
	 * 
	 * @return An integer holding the libMain
	 * 
	 */
	public int getMain()
	{
		return this.main;
	}	
	
	/*
	 * Get the libID of this LibID as an integer.
	 * 
	 * @return An integer holding the libID
	 * 
	 */
	public int getID()
	{
		return this.id;
	}	

	/*
	 * Set the version of this LibID to another integer.
	 * 
	 * @param version   The new version.
	 * 
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
		
	/*
	 * Compare this libID object with another one, versions 
	 * included. This method will return "true" if both libID objects 
	 * are the same.
	 * 
	 * @param cid  The compared libID object
	 * 
	 * @return Equal state
	 * 
	 */
	public boolean equalsLibID(LibID cid)
	{
		// Throws NullPointerException if cid is null.
		return ((this.main == cid.main) && 
				(this.id == cid.id) &&
				(this.version == cid.version));
	}
	
	/*
	 * Compare this version object with another one.
	 * This method will return "true" if both version
	 * objects  are the same.	 
	 * 
	 * @param cid Compared version byte
	 * 
	 * @return Equal state
	 * 
	 */
	public boolean equalsVersion(LibID cid)
	{
		return ((version == cid.version));
	}	
	
	/*
	 * Compare this LibID object with another one, versions 
	 * included. This method will return "true" if both libID objects 
	 * are the same.
	 * 
	 * @param cid  The compared libID object
	 * 
	 * @return Equal state
	 * 
	 */
	
	public boolean equalsAll(LibID cid)
	{
		return (equalsLibID(cid) && equalsVersion(cid));
	}		

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof LibID) && equalsLibID((LibID) o);
	}

	@Override
	public int hashCode()
	{
		return getMagic();
	}
	
}
