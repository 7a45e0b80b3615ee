/*
 * Holds the settings of an HTTP request job and converts them to and from the flat parameter bytes
 * and address-object list of a BMXJobData. setBMXJobData walks the parameter array with a running
 * offset. It reads fixed-width fields, then each value format, then a 1024-byte block whose
 * content depends on a leading version number, then the targets, and finally takes the address
 * objects by position. getJobData writes the same fields in the same order and widths and appends
 * the objects in the same order, so the two methods must be changed together. Both constructors
 * fill the value, target and output arrays first, because both methods index every slot.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.BMXValueModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * BMX-HTTP-Request - Model<br>
 */

public class BMXHttpReqModel extends BMXJobModel {

	public static final int JOBS_HTTPRQ_MAX_SIZE_K = 100;
	public static final int JOBS_HTTPRQ_MAX_TARGETS = 8;
	/**
	 * Sizes both value_format and objValue; parsing, writing and toString loop over all ten slots,
	 * not just the ones in use.
	 */
	public static final int JOBS_HTTPRQ_MAX_VALUES = 10;
	public static final int JOBS_HTTPRQ_MAX_REPLACEMENTS = 12;
	public static final int JOBS_HTTPRQ_MAX_OUTPUTS = 4;
	/**
	 * Widths in bytes of the fixed string fields. setBMXJobData advances by these constants, while
	 * getJobData writes the same numbers as literals (16, 2048, 64, …), so a change here must be
	 * matched there or every later offset shifts.
	 */
	public static final int JOBS_HTTPRQ_MAX_PROTOCOL_LEN = 16;
	public static final int JOBS_HTTPRQ_MAX_BASEURL_LEN = 2048;
	public static final int JOBS_HTTPRQ_MAX_AUTH_NAME_LEN = 64;
	public static final int JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN = 64;
	public static final int JOBS_HTTPRQ_MAX_PROXY_URL_LEN = 1024;
	public static final int JOBS_HTTPRQ_MAX_PROXY_NAME_LEN = 64;
	public static final int JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN = 64;
	public static final int JOBS_HTTPRQ_MAX_USERAGENT_LEN = 128;
	public static final int JOBS_HTTPRQ_MAX_TARGETURL_LEN = 256;
	public static final int JOBS_HTTPRQ_CA_FILENAME_LEN = 32;
	public static final int JOBS_HTTPRQ_CERT_FILENAME_LEN = 32;
	public static final int JOBS_HTTPRQ_ADD_HEADERS_LEN = 256;

	// Request types

	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_POST = 1;
	public static final int REQUEST_TYPE_PUT = 2;
	public static final int REQUEST_TYPE_DELETE = 3;
	public static final int REQUEST_TYPE_POST_FILE = 4;
	public static final int REQUEST_TYPE_PUT_FILE = 5;

	/**
	 * Content-type strings kept as plain constants; nothing in this class stores or serializes a
	 * content type.
	 */
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	public static final String CONTENT_TYPE_URLENC = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_APP_JSON = "application/json";
	public static final String[] CONTENT_TYPE_ALL =
	{ CONTENT_TYPE_TEXT_PLAIN, CONTENT_TYPE_TEXT_XML, CONTENT_TYPE_TEXT_HTML, CONTENT_TYPE_URLENC, CONTENT_TYPE_APP_JSON };

	// Flags

	public static final int JOBS_HTTPRQ_FLAGS_FOLLOW_LOCATION = 0x0001; /**< curl option CURLOPT_FOLLOWLOCATION - default is OFF @ cURL */
	public static final int JOBS_HTTPRQ_FLAGS_VERBOSE = 0x0002; /**< debugflag outputs to stdout */
	public static final int JOBS_HTTPRQ_FLAGS_FAILONERROR = 0x0004; /**< curl option CURLOPT_FAILONERROR */
	public static final int JOBS_HTTPRQ_FLAGS_SSL_VERIFYPEER = 0x0008; /**< curl option CURLOPT_SSL_VERIFYPEER - default is ON @ cURL */
	public static final int JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH = 0x0010; /**< curl option CURLOPT_IGNORE_CONTENT_LENGTH  */
	/**
	 * Combined mask of the five request flag bits, 0x01|0x02|0x04|0x08|0x10 = 0x1F.
	 */
	public static final int JOBS_HTTPRQ_FLAGS_ALL = (JOBS_HTTPRQ_FLAGS_FOLLOW_LOCATION | JOBS_HTTPRQ_FLAGS_VERBOSE | JOBS_HTTPRQ_FLAGS_FAILONERROR
			| JOBS_HTTPRQ_FLAGS_SSL_VERIFYPEER | JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH);

	/**
	 * Bit in a target's flags byte; 0x80 is the sign bit of a Java byte, so a target with it set
	 * holds a negative byte and must be tested with a mask.
	 */
	public static final int JOBS_HTTPRQ_TARGET_FLAG_WILDCARD = 0x80;

	/**
	 * Width of the pattern field inside the 1024-byte optional block.
	 */
	public static final int JOBS_HTTPRQ_RESULT_PATTERN_LEN = 512;
	/**
	 * setBMXJobData actually reads the error object before the result object, so the list order is
	 * enable, input, ten values, error, result, four outputs.
	 */
	public static final int JOBS_HTTPRQ_OBMAX = 18; //< 18 groups of objects: 1 Enable, 1 Input, 10 Value-Objects, 1 Result, 1 error, 4 outputs

	/*** PCRE option flags ***/

	public static final int PCRE_CASELESS = 0x00000001;
	public static final int PCRE_MULTILINE = 0x00000002;
	public static final int PCRE_DOTALL = 0x00000004;
	public static final int PCRE_EXTENDED = 0x00000008;
	public static final int PCRE_ANCHORED = 0x00000010;
	public static final int PCRE_DOLLAR_ENDONLY = 0x00000020;
	public static final int PCRE_EXTRA = 0x00000040;
	public static final int PCRE_NOTBOL = 0x00000080;
	public static final int PCRE_NOTEOL = 0x00000100;
	public static final int PCRE_UNGREEDY = 0x00000200;
	public static final int PCRE_NOTEMPTY = 0x00000400;
	public static final int PCRE_UTF8 = 0x00000800;
	public static final int PCRE_NO_AUTO_CAPTURE = 0x00001000;
	public static final int PCRE_NO_UTF8_CHECK = 0x00002000;
	public static final int PCRE_AUTO_CALLOUT = 0x00004000;
	public static final int PCRE_PARTIAL_SOFT = 0x00008000;
	public static final int PCRE_PARTIAL = 0x00008000; /* For backwards compatibility */
	public static final int PCRE_DFA_SHORTEST = 0x00010000;
	public static final int PCRE_DFA_RESTART = 0x00020000;
	public static final int PCRE_FIRSTLINE = 0x00040000;
	public static final int PCRE_DUPNAMES = 0x00080000;
	public static final int PCRE_NEWLINE_CR = 0x00100000;
	public static final int PCRE_NEWLINE_LF = 0x00200000;
	/**
	 * Sets both newline bits, 0x00300000, so setCompileFlag with it sets or clears CR and LF
	 * together.
	 */
	public static final int PCRE_NEWLINE_CRLF = (0x00100000 | 0x00200000);
	public static final int PCRE_NEWLINE_ANY = 0x00400000;
	/**
	 * 0x00500000 contains the 0x00100000 bit, so after setting ANYCRLF,
	 * getCompileFlag(PCRE_NEWLINE_CR) also reports true.
	 */
	public static final int PCRE_NEWLINE_ANYCRLF = 0x00500000;
	public static final int PCRE_BSR_ANYCRLF = 0x00800000;
	public static final int PCRE_BSR_UNICODE = 0x01000000;
	public static final int PCRE_JAVASCRIPT_COMPAT = 0x02000000;
	public static final int PCRE_NO_START_OPTIMIZE = 0x04000000;
	public static final int PCRE_NO_START_OPTIMISE = 0x04000000; /* Synonym */
	public static final int PCRE_PARTIAL_HARD = 0x08000000;
	public static final int PCRE_NOTEMPTY_ATSTART = 0x10000000;
	public static final int PCRE_UCP = 0x20000000;

	/**
	 * Request flag bits (JOBS_HTTPRQ_FLAGS_*), read and written as two bytes.
	 */
	private int flags;
	/**
	 * Two bytes in the parameter data, like max_size_k.
	 */
	private int total_timeout; //< maximale Gesamtzeit fuer die Transaktion
	private int max_size_k; //< maximale Groesse des Ergebnisses in kB

	private String protocol;
	private String baseURL;
	private String auth_name; //< Benutzername fuer Authorisationsnachweis
	private String auth_passwd; //< Passwort fuer Authorisationsnachweis
	private String proxy_url; //< Angabe der Proxyadresse, z.B. 192.168.100.5:3128
	private String proxy_name;
	private String proxy_passwd;
	private String useragent;
	/**
	 * One of the REQUEST_TYPE_* values, stored as a single byte.
	 */
	private byte requestType;
	private String ca_file; //< Datei-Name der CA Datei
	private String cert_file; //< Name der Datei mit dem Zertifikat welches zur Authentifizierung dienen soll
	private String additional_headers;
	/**
	 * One format entry per value object; each entry parses and writes its own bytes.
	 */
	private BMXValueModel[] value_format = new BMXValueModel[JOBS_HTTPRQ_MAX_VALUES];

	private byte result_eis;
	/**
	 * Read and written back as one byte; the getter and setter expose it as Output_implementation.
	 */
	private byte former_output_implementation;

	private final int version = 1;
	/**
	 * pattern, compile_flags, exec_flags and outputs are only loaded when the optional block has a
	 * nonzero version; otherwise they keep their current values.
	 */
	private String pattern;
	private int compile_flags;
	private int exec_flags;
	private HttpReqOutputModel[] outputs = new HttpReqOutputModel[JOBS_HTTPRQ_MAX_OUTPUTS];

	/**
	 * Stored separately from the array; all eight targets are parsed and written whatever this
	 * count says.
	 */
	private byte target_count;
	private HttpReqTargetModel[] targets = new HttpReqTargetModel[JOBS_HTTPRQ_MAX_TARGETS];

	// Objects
	private EIBAddressObject2 objEnable;
	/**
	 * Address objects, filled by position from the job data's object list in setBMXJobData.
	 */
	private EIBAddressObject2 objInput;
	private EIBAddressObject2[] objValue = new EIBAddressObject2[JOBS_HTTPRQ_MAX_VALUES];
	private EIBAddressObject2 objErrorTxt;
	private EIBAddressObject2 objResult;
	private EIBAddressObject2[] objOutput = new EIBAddressObject2[JOBS_HTTPRQ_MAX_OUTPUTS];

	/**
	 * this() runs first so the model arrays exist before setBMXJobData fills them.
	 */
	public BMXHttpReqModel(BMXJobData jobdata) {
		this();
		setBMXJobData(jobdata);
	}

	/**
	 * Every slot gets an empty model, so setBMXJobData and getJobData can call into each element
	 * without null checks; the object arrays stay null until setBMXJobData.
	 */
	public BMXHttpReqModel() {
		super();
		for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++)
			value_format[i] = new BMXValueModel();
		for (int i = 0; i < JOBS_HTTPRQ_MAX_TARGETS; i++)
			targets[i] = new HttpReqTargetModel();
		for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++)
			outputs[i] = new HttpReqOutputModel();
	}

	/***  GETTER and SETTER  ***/

	public void setIgnoreContentLength(boolean type) {
		// Changes only bit 0x10 and leaves the other flag bits as they are.
		if (type)
			flags |= JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH;
		else
			flags = flags & ~JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH;
	}

	public boolean getIgnoreContentLength() {
		// The bit is 0x10, positive in an int, so "> 0" is equivalent to "!= 0" here.
		return (flags & JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH) > 0;
	}

	/***  OVERRIDDEN METHODS  ***/

	@Override
	public void setBMXJobData(BMXJobData jobdata) {
		// Base data is set first; everything below reads only this class's parameter bytes and
		// objects.
		super.setBMXJobData(jobdata);

		// fixed-size block holding version, pattern, flags and outputs
		final int LEN_STRING_PARS = 1024;
		// Width of each of the two format strings stored per output.
		final int LEN_FORMAT = 8;
		byte[] pars = jobdata.getParam();
		// Running offset: each field adds its width. The three shorts end at 6, protocol spans
		// 6–21, and baseURL starts at 22.
		int pos = 0;

		flags = ByteConv.byte2short(pars, pos);
		pos += 2;

		total_timeout = ByteConv.byte2short(pars, pos);
		pos += 2;

		max_size_k = ByteConv.byte2short(pars, pos);
		pos += 2;

		// new String decodes with the platform default charset; trim drops padding because it
		// strips every char up to U+0020, which includes NUL.
		protocol = new String(pars, pos, JOBS_HTTPRQ_MAX_PROTOCOL_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_PROTOCOL_LEN;

		baseURL = new String(pars, pos, JOBS_HTTPRQ_MAX_BASEURL_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_BASEURL_LEN;

		auth_name = new String(pars, pos, JOBS_HTTPRQ_MAX_AUTH_NAME_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_AUTH_NAME_LEN;

		auth_passwd = new String(pars, pos, JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN;

		proxy_url = new String(pars, pos, JOBS_HTTPRQ_MAX_PROXY_URL_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_PROXY_URL_LEN;

		proxy_name = new String(pars, pos, JOBS_HTTPRQ_MAX_PROXY_NAME_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_PROXY_NAME_LEN;

		proxy_passwd = new String(pars, pos, JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN;

		useragent = new String(pars, pos, JOBS_HTTPRQ_MAX_USERAGENT_LEN).trim();
		pos += JOBS_HTTPRQ_MAX_USERAGENT_LEN;

		// Single byte at offset 3478 (6 + 16 + 2048 + 64 + 64 + 1024 + 64 + 64 + 128); ca_file
		// then starts at 3479.
		requestType = pars[pos++];

		ca_file = new String(pars, pos, JOBS_HTTPRQ_CA_FILENAME_LEN).trim();
		pos += JOBS_HTTPRQ_CA_FILENAME_LEN;

		cert_file = new String(pars, pos, JOBS_HTTPRQ_CERT_FILENAME_LEN).trim();
		pos += JOBS_HTTPRQ_CERT_FILENAME_LEN;

		additional_headers = new String(pars, pos, JOBS_HTTPRQ_ADD_HEADERS_LEN).trim();
		pos += JOBS_HTTPRQ_ADD_HEADERS_LEN;

		for (int j = 0; j < JOBS_HTTPRQ_MAX_VALUES; j++) {
			// Each entry's setBMXJobData returns how many bytes it consumed, so the width of a
			// value format is decided by BMXValueModel, not here.
			pos += value_format[j].setBMXJobData(pars, pos);
		}

		result_eis = pars[pos++];

		former_output_implementation = pars[pos++];

		// A second cursor walks inside the block so pos stays at its start and can jump over it in
		// one step afterwards.
		int pos2 = pos;
		int ver = ByteConv.byte2short(pars, pos2);
		pos2 += 2;
		// Version 0 means the block holds nothing readable, so the pattern, both flag words and
		// the outputs are left untouched.
		if (ver != 0) {
			pattern = ByteConv.byte2string(pars, pos2, JOBS_HTTPRQ_RESULT_PATTERN_LEN);
			pos2 += JOBS_HTTPRQ_RESULT_PATTERN_LEN;
			// Each flag word advances the cursor by four bytes.
			compile_flags = ByteConv.byte2long(pars, pos2);
			pos2 += 4;
			exec_flags = ByteConv.byte2long(pars, pos2);
			pos2 += 4;

			for (int j = 0; j < JOBS_HTTPRQ_MAX_OUTPUTS; j++) {
				// Each output takes 2 + 1 + 1 + 8 + 8 = 20 bytes; the four outputs take 80.
				outputs[j].setFormat(ByteConv.byte2short(pars, pos2));
				pos2 += 2;
				// Masking with 0xff yields 0–255 instead of a sign-extended value, e.g. byte 0xC8
				// becomes 200 rather than -56.
				outputs[j].setBinary_lenght((short) (pars[pos2++] & 0xff));
				outputs[j].setEis((short) (pars[pos2++] & 0xff));

				outputs[j].setInterpret_format(ByteConv.byte2string(pars, pos2, LEN_FORMAT));
				pos2 += LEN_FORMAT;
				outputs[j].setEis15_format(ByteConv.byte2string(pars, pos2, LEN_FORMAT));
				pos2 += LEN_FORMAT;
			}
		}
		// Skipping the full 1024 bytes whatever the version keeps the targets at the same offset
		// for both block layouts.
		pos += LEN_STRING_PARS;

		target_count = pars[pos++];

		// Each target is 1 flag byte + 1 trigger byte + 256 URL bytes = 258, so the eight targets
		// take 2064 bytes.
		for (int j = 0; j < JOBS_HTTPRQ_MAX_TARGETS; j++) {
			targets[j].setFlags(pars[pos++]);
			targets[j].setTrigger(pars[pos++]);
			targets[j].setUrl(new String(pars, pos, JOBS_HTTPRQ_MAX_TARGETURL_LEN).trim());
			pos += JOBS_HTTPRQ_MAX_TARGETURL_LEN;

		}

		/**** set Objects  ****/

		int pos_para = 0;

		// Objects are indexed by position, independent of pos: enable 0, input 1, values 2–11,
		// error 12, result 13, outputs from 14.
		objEnable = jobdata.getEIBAddressObject2(pos_para++);

		objInput = jobdata.getEIBAddressObject2(pos_para++);

		for (int j = 0; j < JOBS_HTTPRQ_MAX_VALUES; j++)
			objValue[j] = jobdata.getEIBAddressObject2(pos_para++);

		objErrorTxt = jobdata.getEIBAddressObject2(pos_para++);

		objResult = jobdata.getEIBAddressObject2(pos_para++);

		// With version 0 only 14 objects are taken from the job data; the four outputs become new
		// objects built from a fresh int[5].
		if (ver == 0) {
			for (int j = 0; j < JOBS_HTTPRQ_MAX_OUTPUTS; j++)
				objOutput[j] = new EIBAddressObject2(new int[5]);
		} else {
			// With a nonzero version all 18 positions are read, the outputs at 14–17.
			for (int j = 0; j < JOBS_HTTPRQ_MAX_OUTPUTS; j++)
				objOutput[j] = jobdata.getEIBAddressObject2(pos_para++);
		}

	}

	@Override
	public BMXJobData getJobData() {

		// The bytes are written in exactly the order and widths setBMXJobData reads them.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {

			out.write(ByteConv.short2byte(flags));

			out.write(ByteConv.short2byte(total_timeout));

			out.write(ByteConv.short2byte(max_size_k));

			out.write(ByteConv.string2byteFixedLen(protocol, 16));

			out.write(ByteConv.string2byteFixedLen(baseURL, 2048));

			out.write(ByteConv.string2byteFixedLen(auth_name, 64));

			out.write(ByteConv.string2byteFixedLen(auth_passwd, 64));

			out.write(ByteConv.string2byteFixedLen(proxy_url, 1024));

			out.write(ByteConv.string2byteFixedLen(proxy_name, 64));

			out.write(ByteConv.string2byteFixedLen(proxy_passwd, 64));

			out.write(ByteConv.string2byteFixedLen(useragent, 128));

			// write(int) keeps only the low eight bits, so the byte round-trips unchanged.
			out.write(requestType);

			out.write(ByteConv.string2byteFixedLen(ca_file, 32));

			out.write(ByteConv.string2byteFixedLen(cert_file, 32));

			out.write(ByteConv.string2byteFixedLen(additional_headers, 256));

			for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++) {
				// Each value format appends its own bytes to out, mirroring the byte count its
				// setBMXJobData returns.
				value_format[i].getJobData(out);
			}

			out.write(result_eis); // String - Eis 15

			out.write(former_output_implementation);

			final int LEN_STRING_PARS = 1024; // Optionale Felder
			final int LEN_FORMAT = 8;
			// rest counts the unused bytes of the fixed-size block, so padding can fill it
			// exactly.
			int rest = LEN_STRING_PARS;

			// The version is fixed at 1, so data produced here is read back through the nonzero
			// branch with pattern, flags and outputs.
			int ver = 1;
			out.write(ByteConv.short2byte(ver));
			rest -= 2;

			out.write(ByteConv.string2byteFixedLen(pattern, JOBS_HTTPRQ_RESULT_PATTERN_LEN));
			rest -= JOBS_HTTPRQ_RESULT_PATTERN_LEN;

			out.write(ByteConv.long2byte(compile_flags));
			rest -= 4;

			out.write(ByteConv.long2byte(exec_flags));
			rest -= 4;

			// Each output writes 20 bytes, 80 in all. With the 2-byte version, 512-byte pattern
			// and two 4-byte flag words the block holds 602 bytes, leaving rest = 422 zero bytes
			// of padding.
			for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++) {
				out.write(ByteConv.short2byte(outputs[i].getFormat()));
				rest -= 2;
				// write(int) keeps the low eight bits, matching the 0xff mask used when reading.
				out.write(outputs[i].getBinary_lenght());
				rest -= 1;
				out.write(outputs[i].getEis());
				rest--;
				out.write(ByteConv.string2byteFixedLen(outputs[i].getInterpret_format(), LEN_FORMAT));
				rest -= LEN_FORMAT;
				out.write(ByteConv.string2byteFixedLen(outputs[i].getEis15_format(), LEN_FORMAT));
				rest -= LEN_FORMAT;
			}

			// pad the block to its fixed size
			out.write(new byte[rest]);

			// The count byte comes first, then all eight targets whatever the count says.
			out.write(target_count);

			for (int i = 0; i < JOBS_HTTPRQ_MAX_TARGETS; i++) {
				out.write(targets[i].getFlags());
				out.write(targets[i].getTrigger());
				out.write(ByteConv.string2byteFixedLen(targets[i].getUrl(), 256));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Parameter size: " + out.size());
		// The base class packs the bytes under the HTTP request library id; the objects are
		// appended afterwards.
		BMXJobData jobdata = getJobData(BMXJobList.LIBID_HTTPREQ, out.toByteArray());

		/**** Objects  ****/

		jobdata.addEIBAddressObject2(objEnable);

		// Appended in the order setBMXJobData reads them: enable, input, ten values, error text,
		// result, four outputs.
		jobdata.addEIBAddressObject2(objInput);

		for (int j = 0; j < JOBS_HTTPRQ_MAX_VALUES; j++)
			jobdata.addEIBAddressObject2(objValue[j]);

		jobdata.addEIBAddressObject2(objErrorTxt);

		jobdata.addEIBAddressObject2(objResult);

		// All four outputs are written, giving 18 objects, which matches the version 1 written
		// into the block.
		for (int j = 0; j < JOBS_HTTPRQ_MAX_OUTPUTS; j++)
			jobdata.addEIBAddressObject2(objOutput[j]);

		return jobdata;

	}

	@Override
	public String toString() {
		String nl = System.getProperty("line.separator");
		// Only the base text is followed by the platform separator; the lines below end with "\n".
		StringBuilder sb = new StringBuilder(super.toString() + nl);

		sb.append("Flags: \t").append(flags).append("\n");
		sb.append("total_timeout: \t").append(total_timeout).append("\n");
		sb.append("max_size_k: \t").append(max_size_k).append("\n");
		sb.append("protocol: \t").append(protocol).append("\n");
		sb.append("baseURL: \t").append(baseURL).append("\n");
		sb.append("auth_name: \t").append(auth_name).append("\n");
		sb.append("auth_passwd: \t").append(auth_passwd).append("\n");
		sb.append("proxy_url: \t").append(proxy_url).append("\n");
		sb.append("proxy_name: \t").append(proxy_name).append("\n");
		sb.append("proxy_passwd: \t").append(proxy_passwd).append("\n");
		sb.append("useragent: \t").append(useragent).append("\n");
		sb.append("request_type: \t").append(requestType).append("\n");
		sb.append("ca_file: \t").append(ca_file).append("\n");
		sb.append("cert_file: \t").append(cert_file).append("\n");
		sb.append("additional_headers: \t").append(additional_headers).append("\n");

		// Each value format's EIS number is used as an index into these names.
		String[] stype = getJobsEisToString();

		for (BMXValueModel vf : value_format) {
			sb.append(stype[vf.getEis()]).append("\n");
			sb.append("flags: ").append(vf.getFlags()).append("\n");
			sb.append("trigger: ").append(vf.getTrigger_eis14()).append("\n");
			sb.append("factor: ").append(vf.getFactor()).append("\n");
			sb.append("offset: ").append(vf.getOffset()).append("\n");
			sb.append("format: ").append(vf.getFormat()).append("\n");
		}

		sb.append("result_eis: \t").append(result_eis).append("\n");
		sb.append("target_count: \t").append(target_count).append("\n");

		// Lists the URLs of all eight targets, not only the first target_count.
		for (HttpReqTargetModel trg : targets) {
			sb.append(trg.getUrl()).append("\n");
		}

		sb.append("enable: \t").append(objEnable.getAddressObjectAsString()).append("\n");
		sb.append("input: \t").append(objInput.getAddressObjectAsString()).append("\n");
		for (EIBAddressObject2 obj : objValue) {
			sb.append("value: \t").append(obj.getAddressObjectAsString()).append("\n");
		}
		sb.append("error: \t").append(objErrorTxt.getAddressObjectAsString()).append("\n");
		sb.append("result: \t").append(objResult.getAddressObjectAsString()).append("\n");
		// Output entries are skipped when null.
		for (EIBAddressObject2 obj : objOutput) {
			if (obj != null)
				sb.append("output: \t").append(obj.getAddressObjectAsString()).append("\n");
		}

		return sb.toString();
	}

	/***  GETTER and SETTER  ***/

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Returns true if any bit of the given mask is set. If only 0x00100000 is set,
	 * getCompileFlag(PCRE_NEWLINE_CRLF) is true.
	 */
	public boolean getCompileFlag(int flag) {
		return (compile_flags & flag) != 0;
	}

	/**
	 * Sets or clears every bit of the mask and leaves the other bits alone.
	 */
	public void setCompileFlag(int flag, boolean type) {
		if (type) {
			compile_flags |= flag;
		} else {
			compile_flags &= ~flag;
		}
	}

	/**
	 * Same any-bit test as getCompileFlag, applied to the exec flags.
	 */
	public boolean getExecFlag(int flag) {
		return (exec_flags & flag) != 0;
	}

	/**
	 * Same bitwise set and clear as setCompileFlag, applied to the exec flags.
	 */
	public void setExecFlag(int flag, boolean type) {
		if (type) {
			exec_flags |= flag;
		} else {
			exec_flags &= ~flag;
		}
	}

	public int getTotal_timeout() {
		return total_timeout;
	}

	public void setTotal_timeout(int total_timeout) {
		this.total_timeout = total_timeout;
	}

	public int getMax_size_k() {
		return max_size_k;
	}

	public void setMax_size_k(int max_size_k) {
		this.max_size_k = max_size_k;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public String getAuth_passwd() {
		return auth_passwd;
	}

	public void setAuth_passwd(String auth_passwd) {
		this.auth_passwd = auth_passwd;
	}

	public String getProxy_url() {
		return proxy_url;
	}

	public void setProxy_url(String proxy_url) {
		this.proxy_url = proxy_url;
	}

	public String getProxy_name() {
		return proxy_name;
	}

	public void setProxy_name(String proxy_name) {
		this.proxy_name = proxy_name;
	}

	public String getProxy_passwd() {
		return proxy_passwd;
	}

	public void setProxy_passwd(String proxy_passwd) {
		this.proxy_passwd = proxy_passwd;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	public byte getRequestType() {
		return requestType;
	}

	public void setRequestType(byte requestType) {
		this.requestType = requestType;
	}

	public String getCa_file() {
		return ca_file;
	}

	public void setCa_file(String ca_file) {
		this.ca_file = ca_file;
	}

	public String getCert_file() {
		return cert_file;
	}

	public void setCert_file(String cert_file) {
		this.cert_file = cert_file;
	}

	public String getAdditional_headers() {
		return additional_headers;
	}

	public void setAdditional_headers(String additional_headers) {
		this.additional_headers = additional_headers;
	}

	/**
	 * Returns the internal array, so edits to its entries change what the next getJobData writes.
	 */
	public BMXValueModel[] getValue_format() {
		return value_format;
	}

	/**
	 * The replacement needs at least ten non-null entries, because parsing, writing and toString
	 * index every slot.
	 */
	public void setValue_format(BMXValueModel[] value_format) {
		this.value_format = value_format;
	}

	public byte getResult_eis() {
		return result_eis;
	}

	public void setResult_eis(byte result_eis) {
		this.result_eis = result_eis;
	}

	/**
	 * Reads and writes the former_output_implementation byte.
	 */
	public byte getOutput_implementation() {
		return former_output_implementation;
	}

	public void setOutput_implementation(byte output_implementation) {
		this.former_output_implementation = output_implementation;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * The stored int is widened to long; the setter still takes an int, and only four bytes are
	 * serialized.
	 */
	public long getCompile_flags() {
		return compile_flags;
	}

	public void setCompile_flags(int compile_flags) {
		this.compile_flags = compile_flags;
	}

	public long getExec_flags() {
		return exec_flags;
	}

	public void setExec_flags(int exec_flags) {
		this.exec_flags = exec_flags;
	}

	public HttpReqOutputModel[] getOutputs() {
		return outputs;
	}

	/**
	 * The replacement needs at least four non-null entries, because both directions index every
	 * output.
	 */
	public void setOutputs(HttpReqOutputModel[] outputs) {
		this.outputs = outputs;
	}

	/**
	 * Not limited to the target array's length; serialization ignores it and handles all eight
	 * targets.
	 */
	public byte getTarget_count() {
		return target_count;
	}

	public void setTarget_count(byte target_count) {
		this.target_count = target_count;
	}

	public HttpReqTargetModel[] getTargets() {
		return targets;
	}

	/**
	 * The replacement needs at least eight non-null entries, because parsing and writing index
	 * every target.
	 */
	public void setTargets(HttpReqTargetModel[] targets) {
		this.targets = targets;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjInput() {
		return objInput;
	}

	public void setObjInput(EIBAddressObject2 objInput) {
		this.objInput = objInput;
	}

	public EIBAddressObject2[] getObjValue() {
		return objValue;
	}

	/**
	 * getJobData appends all ten entries, so the array needs at least ten elements.
	 */
	public void setObjValue(EIBAddressObject2[] objValue) {
		this.objValue = objValue;
	}

	public EIBAddressObject2 getObjErrorTxt() {
		return objErrorTxt;
	}

	public void setObjErrorTxt(EIBAddressObject2 objErrorTxt) {
		this.objErrorTxt = objErrorTxt;
	}

	public EIBAddressObject2 getObjResult() {
		return objResult;
	}

	public void setObjResult(EIBAddressObject2 objResult) {
		this.objResult = objResult;
	}

	public EIBAddressObject2[] getObjOutput() {
		return objOutput;
	}

	/**
	 * getJobData appends all four entries, so the array needs at least four elements.
	 */
	public void setObjOutput(EIBAddressObject2[] objOutput) {
		this.objOutput = objOutput;
	}

}
