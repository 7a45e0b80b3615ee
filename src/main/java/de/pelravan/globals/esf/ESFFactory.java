/*
 * Loads group-address data into an ESFData holder from either an XML (ESFX) source or a
 * tab-separated ESF text source, and writes an ESFData back out as ESFX XML. parseData(ESFData)
 * tries the ESFX URL first and falls back to the ESF URL. The stream overload reads the first line
 * to choose a format: a line starting with "<?xml" makes it re-fetch the source through
 * parseEsfxData, and anything else is read line by line through parseEsfData and parseLine. Both
 * parse paths clear the holder, add elements with a false flag, and call fireDataChanged once at
 * the end. checkModified reparses when the server reports a newer Last-Modified time than the one
 * stored by the last load.
 */
package de.pelravan.globals.esf;

import de.pelravan.globals.knx.address.EIBAddress2;
import de.pelravan.globals.knx.datatype.DataType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ESFFactory {
	public static final boolean AUTO_UPDATE_CHECK = true;
	
	/**
	 * Status codes returned by the parse methods; RESULT_UNKNOWN remains when an IOException is
	 * swallowed before any parser returns a code.
	 */
	public static final int RESULT_UNKNOWN = -1;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FILE_NOT_FOUND = 1;
	public static final int RESULT_IO_ERROR = 2;
	public static final int RESULT_PARSE_ERROR = 3;
	
	/**
	 * Element and attribute names of the ESFX XML, shared by reader and writer; "address" is both
	 * an element and an attribute name, and "maingroup"/"middlegroup" name both the group elements
	 * and the child elements of an address.
	 */
	private static final String ESFX_ROOT = "esfx";
	private static final String ESFX_INDEX = "index";
	private static final String ESFX_GROUPS = "groups";
	private static final String ESFX_MAINGRP = "maingroup";
	private static final String ESFX_MIDDLEGRP = "middlegroup";
	private static final String ESFX_ADDRESSES = "addresses";
	private static final String ESFX_ADDRESS = "address";
	private static final String ESFX_SUBGRP2 = "subgrp2";
	private static final String ESFX_SUBGRP3 = "subgrp3";
	private static final String ESFX_NAME = "name";
	private static final String ESFX_DATATYPE = "datatype";
	
	/**
	 * Does nothing without an ESFX URL; network errors are swallowed, so a failed check just
	 * leaves the data as it is.
	 */
	public static void checkModified(ESFData data) {
		if(data.getEsfxData() == null) return;
		
		try {
			// The query is appended to the URL's string form, so the request goes to the ESFX
			// address plus "?action=getLastModified".
			URL url = new URL(data.getEsfxData().toString() + "?action=getLastModified");
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			
			Map<String,String> headers = data.getHttpHeaders();
			if(headers != null) {
				for(String key : headers.keySet())
					conn.setRequestProperty(key, headers.get(key));
			}
			
			// URLConnection.getLastModified returns 0 when the header is missing, so with a stored
			// time of 0 or more no reload happens.
			long lastModified = conn.getLastModified();
			
			if(data.getLastModified() < lastModified) {
				System.out.println("ESFX data has been modified and will be reloaded...-");
				// Reloading through parseData also stores the new timestamp, so the next check
				// compares against it.
				ESFFactory.parseData(data);
			}
		} catch(IOException ioe) {
			
		}
	}
	
	public static int parseData(ESFData esfData) {
		URL esfxUrl = esfData.getEsfxData();
		// Returns at once when there is no ESFX URL, even if an ESF URL is set; the ESF fallback
		// below is only reached when the ESFX attempt fails.
		if(esfxUrl == null) return RESULT_FILE_NOT_FOUND;
		
		Map<String,String> headers = esfData.getHttpHeaders();
		
		int retval = RESULT_UNKNOWN;
		try {
			System.out.println("Loading ESFx-Data: " + esfxUrl);
			
			URLConnection conn = esfxUrl.openConnection();
			conn.setUseCaches(false);
			
			if(headers != null) {
				for(String key : headers.keySet())
					conn.setRequestProperty(key, headers.get(key));
			}
			
			// The stream overload catches its own IOExceptions, so the timestamp below is stored
			// whenever the connection opened, even if parsing returned an error code.
			retval = ESFFactory.parseData(conn.getInputStream(), esfxUrl, esfData, null);
			
			long lastModified = conn.getLastModified();
			System.out.println("ESFX last modified: " + new Date(lastModified).toString());
			esfData.setLastModified(lastModified);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
		
		// Any result other than success, including RESULT_UNKNOWN from an exception while opening
		// the ESFX connection, triggers the ESF fallback.
		if(retval != RESULT_SUCCESS) {
			// Versuche die ESF-Datei zu laden...
			
			URL esfUrl = esfData.getEsfData();
			if(esfUrl == null) return RESULT_FILE_NOT_FOUND;
			try {
				System.out.println("Loading ESF-Data: " + esfUrl);
				
				// Unlike the ESFX request, caching is left at the connection's default here.
				URLConnection conn = esfUrl.openConnection();
				
				if(headers != null) {
					for(String key : headers.keySet())
						conn.setRequestProperty(key, headers.get(key));
				}
				
				// If this throws, retval keeps the ESFX attempt's code and is returned.
				retval = ESFFactory.parseData(conn.getInputStream(), esfUrl, esfData, null);
			} catch(IOException ioe) {
				
			}
			
			if(retval == RESULT_SUCCESS) {
				System.out.println("successfully parsed esf file");
			}
		} else {
			System.out.println("successfully parsed esfx file");
		}
		return retval;
	}
	
	/**
	 * Opens the URL without the holder's HTTP headers; an IOException while opening yields
	 * RESULT_UNKNOWN.
	 */
	public static int parseData(URL url, ESFData esfx, Charset charSet) {
		int retval = RESULT_UNKNOWN;
		try {
			retval = ESFFactory.parseData(url.openConnection().getInputStream(), url, esfx, charSet);
		} catch(IOException ioe) {
			
		}
		
		return retval;
	}
	
	public static int parseData(InputStream is, URL source, ESFData esfx, Charset charSet) {
		// The holder is cleared before any reading, so after a failed parse it stays empty.
		esfx.clear();

		try {
			BufferedReader reader = null;
			if(charSet == null) {
				System.out.println("CharSet: " + charSet);
				// A null charset means the platform default is used.
				reader = new BufferedReader(new InputStreamReader(is));
			} else {
				System.out.println("CharSet: " + charSet.displayName());
				reader = new BufferedReader(new InputStreamReader(is, charSet));
			}
			
			// The mark lets the first line be re-read for ESF parsing; if that line exceeds 2048
			// characters, reset throws and the method returns RESULT_IO_ERROR.
			reader.mark(2048);
			String line = reader.readLine();
			if(line == null) return RESULT_PARSE_ERROR;
			if(line.startsWith("<?xml")) {
				// XML-Daten
				reader.close();
				return ESFFactory.parseEsfxData(source, esfx);
			} else {
				// ESF-Daten
				reader.reset();
				return ESFFactory.parseEsfData(reader, esfx);
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return RESULT_IO_ERROR;
		} finally {
			try {
				// The input stream is closed on every path, including both format branches.
				is.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * lineNo starts at 0 so parseLine treats the first line as a possible title; parseLine's
	 * return value is ignored, so bad lines are only logged and the result is still
	 * RESULT_SUCCESS.
	 */
	private static int parseEsfData(BufferedReader reader, ESFData esf) {
		try {
			String line = null;
			int lineNo = 0;
			
			while( (line = reader.readLine()) != null) {
				ESFFactory.parseLine(esf, line, lineNo++);
			}
			
			esf.fireDataChanged();
			System.out.println("Parsed " + lineNo + " lines of esf data");
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return RESULT_IO_ERROR;
		} finally {
			try {
				reader.close();
			} catch(Exception e) {}
		}
		
		return RESULT_SUCCESS;
	}
	
	/**
	 * Splits on tabs; a data line needs at least four tokens: dotted address, title, data type
	 * text and priority.
	 */
	private static boolean parseLine(ESFData esf, String line, int lineNo) {
		boolean ok = true;
		
		StringTokenizer st = new StringTokenizer(line, "\t");
		String mainName = null,
							middleName = null,
							addressStr = null,
							title = null;
		
		// Example: "A.B.C" as first token gives main A, middle B, address C; "A.C" gives middle
		// ""; any other count skips the element but the method still returns true.
		if(st.countTokens() >= 4) {
			// ESF-Daten
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), ".");
			if(st2.countTokens() == 3) {
				mainName = st2.nextToken();
				middleName = st2.nextToken();
				addressStr = st2.nextToken();
			} else if(st2.countTokens() == 2) {
				mainName = st2.nextToken();
				middleName = "";
				addressStr = st2.nextToken();
			} else {
				ok = false;
			}
			title = st.nextToken();
			String dt = st.nextToken();
			DataType datatype = DataType.getUnknown();
			// The trailing space in "EIS 1 " keeps "EIS 10..." and "EIS 11..." from matching it;
			// text matching no prefix keeps the unknown type.
			if(dt.startsWith("EIS 1 "))
				datatype = DataType.getEis1();
			else if(dt.startsWith("EIS 3 "))
				datatype = DataType.getEis3();
			else if(dt.startsWith("EIS 4 "))
				datatype = DataType.getEis4();
			else if(dt.startsWith("EIS 5 "))
				datatype = DataType.getEis5();
			else if(dt.startsWith("EIS 6 "))
				datatype = DataType.getEis6();
			else if(dt.startsWith("EIS 9 "))
				datatype = DataType.getEis9();
			else if(dt.startsWith("EIS 10"))
				datatype = DataType.getEis10s();
			else if(dt.startsWith("EIS 11"))
				datatype = DataType.getEis11s();
			
			if(ok) {
				ESFElement item;
				try {
					// Any exception from address parsing, the setters or a missing priority token
					// logs the line and returns false, and addElement is not reached.
					item = new ESFElement(title, EIBAddress2.getAddress(addressStr), datatype);
					// Every per-item call during parsing passes false; parseEsfData fires one
					// change event after all lines.
					esf.setMainName(item, mainName, false);
					esf.setMiddleName(item, middleName, false);
					item.setPriority(st.nextToken());
							
					esf.addElement(item, false);
				} catch(Exception e) {
					System.out.println("INVALID LINE (" + lineNo + "): " + line);
					return false;
				}
			}
		} else if(lineNo != 0) {
			System.out.println("Invalid line in ESF-File: " + line);
			return false;
		} else {
			esf.setTitle(line.trim());
		}
		
		
		return true;
	}

	public static int parseEsfxData(URL source, ESFData esf) {
		try {
			// Opens a fresh connection carrying the holder's HTTP headers, independent of any
			// stream already read from the source.
			URLConnection conn = source.openConnection();
			
			// Headers ergänzen
			Map<String,String> headers = esf.getHttpHeaders();
			if(headers != null) {
				for(String key : headers.keySet())
					conn.setRequestProperty(key, headers.get(key));
			}
			
			SAXBuilder builder = new SAXBuilder();
			// Externe Entities nicht auflösen
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(conn.getInputStream());
			
			// Number format or missing-element exceptions from the document walk are not caught
			// here and reach the caller.
			ESFFactory.parseEsfxData(doc, esf);
		} catch(JDOMException jde) {
			jde.printStackTrace();
			return RESULT_PARSE_ERROR;
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return RESULT_IO_ERROR;
		}
		
		return RESULT_SUCCESS;
	}
	
	/**
	 * Same as the URL variant but reads a local file without HTTP headers.
	 */
	public static int parseEsfxData(File source, ESFData esf) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// Externe Entities nicht auflösen
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(source);
			
			ESFFactory.parseEsfxData(doc, esf);
		} catch(JDOMException jde) {
			jde.printStackTrace();
			return RESULT_PARSE_ERROR;
		} catch(IOException ioe) {
			ioe.printStackTrace();
			return RESULT_IO_ERROR;
		}
		
		return RESULT_SUCCESS;
	}

	public static void parseEsfxData(Document doc, ESFData esf) {
		// Expects root children "groups" and "addresses"; getChild returns null when one is
		// missing, and the loop then throws a NullPointerException.
		esf.clear();
		Element rootElem = doc.getRootElement();
		
		Element groupsElem = rootElem.getChild(ESFFactory.ESFX_GROUPS);
		for(Object mainObj : groupsElem.getChildren(ESFFactory.ESFX_MAINGRP)) {
			// Iteriere über alle Hauptgruppen
			Element mainElem = (Element)mainObj;
			int mainIdx = Integer.parseInt(mainElem.getAttributeValue(ESFFactory.ESFX_INDEX));
			esf.setMainName(mainIdx, mainElem.getAttributeValue(ESFFactory.ESFX_NAME), false);
			
			for(Object middleObj : mainElem.getChildren(ESFFactory.ESFX_MIDDLEGRP)) {
				// Iteriere über alle Mittelgruppen
				Element middleElem = (Element)middleObj;
				int middleIdx = Integer.parseInt(middleElem.getAttributeValue(ESFFactory.ESFX_INDEX));
				// Middle names are stored per (main index, middle index) pair.
				esf.setMiddleName(mainIdx, middleIdx, middleElem.getAttributeValue(ESFFactory.ESFX_NAME), false);
			}
		}
		
		Element addressesElem = rootElem.getChild(ESFFactory.ESFX_ADDRESSES);
		for(Object addressObj : addressesElem.getChildren(ESFFactory.ESFX_ADDRESS)) {
			// Iteriere über alle Adressen
			Element addressElem = (Element)addressObj;
			
			ESFElement eIt = new ESFElement();
			// Only the packed integer "address" attribute, the name and the data type index are
			// read; the maingroup, middlegroup and sub-group children written by the exporter are
			// ignored here.
			eIt.setAddress(Integer.parseInt(addressElem.getAttributeValue(ESFFactory.ESFX_ADDRESS)));
			eIt.setTitle(addressElem.getChildText(ESFFactory.ESFX_NAME));
			eIt.setDataType(DataType.getDataType(Integer.parseInt(addressElem.getChildText(ESFFactory.ESFX_DATATYPE))));
			
			esf.addElement(eIt, false);
		}
		
		esf.fireDataChanged();
		System.out.println("Parsed " + esf.getElementCount() + " entries");
	}
	
	/**
	 * Liefert die ESFX-Daten in einem byte[]
	 * @param esf Die ESFData-Klasse
	 * @return byte[] mit ESFX-Daten
	 */
	public static byte[] getEsfxData(ESFData esf) {
		// An IOException during output is swallowed, so the returned bytes may be partial or
		// empty.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(ESFFactory.getEsfxDocument(esf), baos);
		} catch(IOException ioe) {}
		
		return baos.toByteArray();
	}
	
	/**
	 * Liefert die ESFX-Daten in einem XML-String
	 * @param esf Die ESFData-Klasse
	 * @return String mit ESFX-Daten
	 * @throws IOException
	 */
	public static String getEsfxDataAsString(ESFData esf) throws IOException {
		return new XMLOutputter(Format.getPrettyFormat()).outputString(ESFFactory.getEsfxDocument(esf));
	}
	
	/**
	 * Liefer die ESFData-Klasse als Document
	 * @param esf Die ESFData-Klasse
	 * @return Document aus ESFData
	 */
	private static Document getEsfxDocument(ESFData esf) {
		Element rootElem = new Element(ESFFactory.ESFX_ROOT);
		Element groupsElem = new Element(ESFFactory.ESFX_GROUPS);
		Element addressesElem = new Element(ESFFactory.ESFX_ADDRESSES);
		rootElem.addContent(groupsElem);
		rootElem.addContent(addressesElem);
		
		ArrayList<ESFElement> eList = esf.getElements();
		// Groups are emitted whenever main or middle changes from the previous element, so
		// elements of one group must be adjacent after sorting or duplicate group elements appear.
		Collections.sort(eList);
		int lastMainIdx = -1, lastMiddleIdx = -1;
		Element mainElem = null, middleElem;
		for(ESFElement eIt : eList) {
			if(lastMainIdx != eIt.getAddress().getMain()) {
				// Resetting the middle index on a new main group matters: for addresses in groups
				// 1/0 then 2/0, without the reset middle group 0 would never be written under main
				// group 2.
				lastMiddleIdx = -1;
				// Neue Hauptgruppe
				lastMainIdx = eIt.getAddress().getMain();
				mainElem = new Element(ESFFactory.ESFX_MAINGRP);
				mainElem.setAttribute(ESFFactory.ESFX_INDEX, Integer.toString(lastMainIdx));
				mainElem.setAttribute(ESFFactory.ESFX_NAME, esf.getMainName(lastMainIdx));
				groupsElem.addContent(mainElem);
			}
			
			if(lastMiddleIdx != eIt.getAddress().getMiddle()) {
				lastMiddleIdx = eIt.getAddress().getMiddle();
				// Neue Mittelgruppe
				middleElem = new Element(ESFFactory.ESFX_MIDDLEGRP);
				middleElem.setAttribute(ESFFactory.ESFX_INDEX, Integer.toString(lastMiddleIdx));
				middleElem.setAttribute(ESFFactory.ESFX_NAME, esf.getMiddleName(lastMainIdx, lastMiddleIdx));
				mainElem.addContent(middleElem);
			}
			
			Element addressElem = new Element(ESFFactory.ESFX_ADDRESS);
			// Each address carries the packed integer that the reader uses plus its parts as
			// separate children.
			addressElem.setAttribute(ESFFactory.ESFX_ADDRESS, Integer.toString(eIt.getAddress().getIntAddress()));
			addressElem.addContent(new Element(ESFFactory.ESFX_MAINGRP).setText(Integer.toString(eIt.getAddress().getMain())));
			addressElem.addContent(new Element(ESFFactory.ESFX_MIDDLEGRP).setText(Integer.toString(eIt.getAddress().getMiddle())));
			addressElem.addContent(new Element(ESFFactory.ESFX_SUBGRP2).setText(Integer.toString(eIt.getAddress().getSub2())));
			addressElem.addContent(new Element(ESFFactory.ESFX_SUBGRP3).setText(Integer.toString(eIt.getAddress().getSub3())));
			addressElem.addContent(new Element(ESFFactory.ESFX_NAME).setText(eIt.getTitle()));
			// A missing data type is written as index 0.
			addressElem.addContent(new Element(ESFFactory.ESFX_DATATYPE).setText(Integer.toString(eIt.getDataType()==null?0:eIt.getDataType().getTypeIndex())));
			addressesElem.addContent(addressElem);
		}

		return new Document(rootElem);
	}
}
