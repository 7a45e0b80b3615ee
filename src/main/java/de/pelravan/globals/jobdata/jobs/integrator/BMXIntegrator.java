package de.pelravan.globals.jobdata.jobs.integrator;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Parses BMX integrator data. 
 */
public class BMXIntegrator extends BMXJobModel {

	/**
	 * Number of inputs on the Integrator job.
	 */
	public static final int JOBS_INTEGRATOR_INPUTS = 4;

	/**
	 * Maximum number of EIB addresses of the integrator job.
	 */
	public static final int JOBS_INTEGRATOR_OBMAX = (JOBS_INTEGRATOR_INPUTS + 3);

	/**
	 * Maximum length of EIS15 format data point.
	 */
	public static final int JOBS_INTEGRATOR_EIS15_FORMAT_LEN = 14;

	/**
	 * If this flag is set, after power failure the output value will be set from stable storage.
	 */
	public static final byte JOBS_INTEGRATOR_INPUT_FLAGS_INIT_FROM_STABLE = 0x01;

	/**
	 * If this flag is set, the input value is handled as floating point value, an ignored if false (integer calculation).
	 */
	public static final byte JOBS_INTEGRATOR_FLAGS_INPUT_VOLATILE = 0x01;

	/**
	 * If this flag is set, the integrator will stop on timeout.
	 */
	public static final byte JOBS_INTEGRATOR_FLAGS_STOP_ON_TIMEOUT = 0x02;

	/**
	 * If this flag is set, the integrator will clear the output value on timeout.
	 */
	public static final byte JOBS_INTEGRATOR_FLAGS_CLEAR_ON_TIMEOUT = 0x04;

	/**
	 * All available flags.
	 */
	public static final byte JOBS_INTEGRATOR_FLAGS_ALL = ( JOBS_INTEGRATOR_FLAGS_INPUT_VOLATILE | JOBS_INTEGRATOR_FLAGS_STOP_ON_TIMEOUT | JOBS_INTEGRATOR_FLAGS_CLEAR_ON_TIMEOUT );

	/**
	 * Flags of the integrator job.
	 */
	private byte flags;

	/**
	 * Array of integrator inputs
	 */
	private final IntegratorInput[] input = new IntegratorInput[JOBS_INTEGRATOR_INPUTS];

	/**
	 * Integrator interval
	 */
	private int interval;

	/**
	 * EIS type of output
	 */
	private byte output_eis;

	/**
	 * Format of EIS15 output value. Defines help string for EIS15 output.
	 * 
	 * max. string length: 14 characters
	 */
	private String outputEis15Format;

	/**
	 * Object to define if the integrator is enabled. If the object equals to 0 the
	 * integrator is disabled.
	 */
	private EIBAddressObject2 objEnable;

	/**
	 * If an input value arrives on this object, the saturation counter is set to '0'.
	 * Input values arriving on inputs don't have any influence on the saturation counter.
	 * Input values that arrived directly before an input trigger also have no influence
	 * on the saturation counter.
	 */
	private EIBAddressObject2 objTrigger;

	/**
	 * Addresses of the integrator inputs.
	 */
	private EIBAddressObject2[] objInput = new EIBAddressObject2[JOBS_INTEGRATOR_INPUTS];

	/**
	 * Address of the integrator output.
	 */
	private EIBAddressObject2 objOutput;

	/**
	 * Constructor with given BMXJobData job. The job data will be parsed into the BMXIntegrator object.
	 * 
	 * @param data Byte array containing BMXIntegrator job data.
	 */
	public BMXIntegrator( BMXJobData data ) {
		// this() must run first. It fills the input array whose elements setBMXJobData then
		// updates through setters, and parsing without it would throw NullPointerException.
		this();
		this.setBMXJobData(data);
	}

	/**
	 * Default constructor of the BMXIntegrator.
	 *
	 */
	public BMXIntegrator() {
		super();
		/* Initialize integrator input array. */
		for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
			// Every slot holds an object from construction on, so setBMXJobData and getJobData can
			// dereference input[i] without checks.
			this.input[i] = new IntegratorInput();
		}
	}
	
	@Override
	public void setBMXJobData(BMXJobData data) {
		super.setBMXJobData(data);
		
		// The parameter layout is fixed: 1 flags byte, 4 inputs of 20 bytes each, 2 bytes
		// interval, 1 byte output EIS and 14 bytes format, 98 bytes in all. getJobData writes the
		// same fields in the same order, so a change here must be made there too.
		byte[] inData = data.getParam();
		int counter = 0;
		
		/* Get global flags. */
		this.flags = inData[counter++];

		// Each input takes 20 bytes: flags 1, EIS 1, factor 4, offset 4, timeout 2, min 4, max 4.
		// Input 0 starts at offset 1, input 1 at 21 and input 2 at 41.
		for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
			this.input[i].setFlags(inData[counter++]); 			// get input flags
			this.input[i].setEis(inData[counter++]); 			// get input EIS
			this.input[i].setFactor(ByteConv.byte2float(inData, counter)); // get input factor
			counter += 4;
			this.input[i].setOffset(ByteConv.byte2float(inData, counter)); // get input offset
			counter += 4;
			this.input[i].setTimeout(ByteConv.byte2short(inData, counter)); 	// get input timeout
			counter += 2;
			// The mask keeps the low 32 bits, so min and max are held as unsigned values from 0 to
			// 4294967295.
			this.input[i].setMin(ByteConv.byte2long(inData, counter) & 0xFFFFFFFFL);		// get input minimum
			counter += 4;
			this.input[i].setMax(ByteConv.byte2long(inData, counter) & 0xFFFFFFFFL); 		// get input maximum
			counter += 4;
		}

		/* Get integrator interval. */
		this.interval = ByteConv.byte2short(inData, counter);
		counter += 2;

		/* Get output EIS type. */
		this.output_eis = inData[counter++];

		/* Get EIS15 format string. */
		this.outputEis15Format = ByteConv.byte2string(inData, counter, JOBS_INTEGRATOR_EIS15_FORMAT_LEN);
		// The format field always occupies 14 bytes, whatever the length of its text.
		counter += JOBS_INTEGRATOR_EIS15_FORMAT_LEN;
		
		/* Index of the next address object. */
		int addCount = 0;

		/* Get enable address. */
		this.objEnable = data.getEIBAddressObject2(addCount++);
		/* Get trigger address. */
		this.objTrigger = data.getEIBAddressObject2(addCount++);
		/* Get all inputs. */
		for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
			// Address objects follow a fixed order: enable 0, trigger 1, inputs 2 to 5, output 6.
			// That is seven in all, matching JOBS_INTEGRATOR_OBMAX (4 + 3).
			this.objInput[i] = data.getEIBAddressObject2(addCount++);
		}
		/* Get output address. */
		this.objOutput = data.getEIBAddressObject2(addCount++);
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream paramBuffer = new ByteArrayOutputStream();
		// ByteArrayOutputStream does not fail on write. The catch exists only because OutputStream
		// declares IOException on write(byte[]).
		try {
			/* Add flags to parameter byte array. */
			paramBuffer.write(this.flags);

			// The same 20 bytes per input are written, in the order setBMXJobData reads them.
			for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
				paramBuffer.write(this.input[i].getFlags());
				paramBuffer.write(this.input[i].getEis());
				paramBuffer.write(ByteConv.float2byte(this.input[i].getFactor()));
				paramBuffer.write(ByteConv.float2byte(this.input[i].getOffset()));
				paramBuffer.write(ByteConv.short2byte(this.input[i].getTimeout()));
				// The cast to int keeps the low 32 bits, which is what the 4 byte field read back
				// in setBMXJobData holds.
				paramBuffer.write(ByteConv.long2byte((int)( this.input[i].getMin() & 0xFFFFFFFF )));
				paramBuffer.write(ByteConv.long2byte((int)( this.input[i].getMax() & 0xFFFFFFFF )));
			}

			paramBuffer.write(ByteConv.short2byte(this.interval));
			paramBuffer.write(this.output_eis);
			paramBuffer.write(ByteConv.string2byteFixedLen(this.outputEis15Format, JOBS_INTEGRATOR_EIS15_FORMAT_LEN));
		} catch( IOException e ) {
			e.printStackTrace();
		}
		System.out.println("Parameter size: " + paramBuffer.size());
		
		// Addresses must be added in the order setBMXJobData reads them by index. Reordering these
		// calls shifts the role of every address.
		BMXJobData jData = this.getJobData(BMXJobList.LIBID_INTEGRATOR, paramBuffer.toByteArray());
		
		// Add addresses
		jData.addEIBAddressObject2(this.objEnable); 	// Add enable address to listEibObj.
		jData.addEIBAddressObject2(this.objTrigger); 	// Add trigger address to listEibObj.
		for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
			jData.addEIBAddressObject2(this.objInput[i]);
		}
		jData.addEIBAddressObject2(this.objOutput);
		
		return jData;
	}

	@Override
	public String toString() {
		// system line separator
		String nl = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder(super.toString() + nl);

		result.append("Flags: \t").append(this.flags).append("\n");
		result.append("interval: \t").append(this.interval).append("\n");

		// Address objects may be null, for example after the default constructor, so each is
		// checked before use.
		if( this.objEnable != null ) {
			result.append("enable: \t").append(this.objEnable.getAddressObjectAsString()).append("\n");
		}
		if( this.objTrigger != null ) {
			result.append("trigger: \t").append(this.objTrigger.getAddressObjectAsString()).append("\n");
		}

		for( int i = 0; i < JOBS_INTEGRATOR_INPUTS; i++ ) {
			if( this.objInput[i] != null ) {
				result.append("input ").append(i).append(": \t").append(this.objInput[i].getAddressObjectAsString()).append("\n");
				result.append("eis ").append(i).append(": \t").append(DataType.getBMXDataType(this.input[i].getEis()).toString()).append("\n");
			}
		}
		if( this.objOutput != null ) {
			result.append("output: \t").append(this.objOutput.getAddressObjectAsString()).append("\n");
		}
		result.append("output eis: \t").append(DataType.getBMXDataType(this.output_eis).toString()).append("\n");
		result.append("output eis15 format: \t").append(this.outputEis15Format).append("\n");

		return result.toString();
	}

	/**
	 * Get integrator flags
	 * 
	 * @return Integrator flags
	 */
	public byte getFlags() {
		return this.flags;
	}

	/**
	 * Set integrator flags.
	 * 
	 * @param flags Flags of the integrator job
	 */
	public void setFlags( byte flags ) {
		this.flags = flags;
	}

	/**
	 * Get integrator interval.
	 * 
	 * @return Integrator interval.
	 */
	public int getInterval() {
		return this.interval;
	}
	
	/**
	 * Set integrator interval.
	 * 
	 * @param interval Interval of the integrator job.
	 */
	public void setInterval( int interval ) {
		this.interval = interval;
	}

	/**
	 * Get all inputs as array share object
	 * 
	 * @return All integrator inputs object.
	 */
	public IntegratorInput[] getInputs() {
		// Returns the internal array, so edits to its elements change what getJobData writes.
		return this.input;
	}

	/**
	 * Get the integrator output EiS type
	 * 
	 * @return EIS type of the integrator output.
	 */
	public byte getOutputEis() {
		return this.output_eis;
	}

	/**
	 * Set output EIS type of the integrator.
	 * 
	 * @param outputEis EIS type of the integrator output.
	 */
	public void setOutputEis( byte outputEis ) {
		this.output_eis = outputEis;
	}

	/**
	 * Get string of EIS 15 format.
	 * 
	 * @return EIS 15 format string.
	 */
	public String getOutputEis15Format() {
		return this.outputEis15Format;
	}
	
	/**
	 * Set EIS 15 format string.
	 * 
	 * @param outputEis15Format EIS 15 format string.
	 */
	public void setOutputEis15Format( String outputEis15Format ) {
		this.outputEis15Format = outputEis15Format;
	}
	
	/**
	 * Get address object of the enable object.
	 * 
	 * @return EIB address object of the enable object.
	 */
	public EIBAddressObject2 getObjEnable() {
		return this.objEnable;
	}

	/**
	 * Set address object of the enable object.
	 * 
	 * @param objEnable EIB address object of the enable object.
	 */
	public void setObjEnable( EIBAddressObject2 objEnable ) {
		this.objEnable = objEnable;
	}

	/**
	 * Get address object of the trigger object.
	 * 
	 * @return EIB address object of the trigger object.
	 */
	public EIBAddressObject2 getObjTrigger() {
		return this.objTrigger;
	}

	/**
	 * Set address object of the trigger object.
	 * 
	 * @param objTrigger EIB address object of the trigger object.
	 */
	public void setObjTrigger( EIBAddressObject2 objTrigger ) {
		this.objTrigger = objTrigger;
	}

	/**
	 * Get address object array of the integrator inputs.
	 * 
	 * @return EIB address object array of the integrator inputs.
	 */
	public EIBAddressObject2[] getObjInput() {
		return this.objInput;
	}

	/**
	 * Set address object array of the integrator inputs.
	 * 
	 * @param objInput EIB address object array of the integrator inputs.
	 */
	public void setObjInput( EIBAddressObject2[] objInput ) {
		// The array is kept as given. getJobData and toString index it up to
		// JOBS_INTEGRATOR_INPUTS, so it needs at least four entries.
		this.objInput = objInput;
	}

	/**
	 * Get address object of the integrator output object.
	 * 
	 * @return EIB address object of the integrator output object.
	 */
	public EIBAddressObject2 getObjOutput() {
		return this.objOutput;
	}

	/**
	 * Set address object of the integrator output object.
	 * 
	 * @param objOutput EIB address object of the integrator output object.
	 */
	public void setObjOutput( EIBAddressObject2 objOutput ) {
		this.objOutput = objOutput;
	}
	
}
