package de.pelravan.globals.jobdata.jobs.math;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Model of the math job: flags, four expressions, and twelve inputs each with an EIS type and a
 * calculation flag. It also holds an output EIS type and 18 address objects.
 */
public class BMXMathematics extends BMXJobModel {

	/**
	 * Number of inputs on the math job.
	 */
	public static final int JOBS_MATH_INPUTS = 12;

	/**
	 * Number of expressions for mathematical calculation
	 */
	public static final int JOBS_MATH_EXPRESSIONS = 4;

	/**
	 * Maximum amount of EIB address objects on the math job.
	 */
	public static final int JOBS_MATH_OBMAX = 18;

	/**
	 * Maximum math expression length
	 */
	public static final int JOBS_MATH_MAX_EXPR_LEN = 256;
	
	/**
	 * If enabled a BMX runtime error will be shown.
	 */
	public static final int JOBS_MATH_FLAGS_SHOW_RUNTIME_ERROR = 1;
	
	/**
	 * If enabled a dynamic calculation is enabled and a selected expression
	 * is used to calculate the output value.
	 */
	public static final int JOBS_MATH_FLAGS_DYNAMIC_EXPRESSION = 2;
	
	/**
	 * This flag can be used to specify if inputs are volatile (floating point) or not.
	 * If the inputs are specified to be volatile, all input values will be handled as
	 * floating point values.
	 */
	public static final int JOBS_MATH_FLAGS_INPUT_VOLATILE = 4;
	
	/**
	 * All available flags.
	 */
	public static final int JOBS_MATH_FLAGS_ALL = 0x07;
	
	/**
	 * Input flag for always calculate (no object, and invalid operations are possible and 
	 * the result will be 0 then).
	 */
	public static final int JOBS_MATH_INPUT_FLAG_CALC_ALWAYS = 0x00;
	
	/**
	 * Input flag for never include in calculate (no object).
	 */
	public static final int JOBS_MATH_INPUT_FLAG_CALC_NEVER = 0x01;
	
	/**
	 * Input flag for include in calculation on change.
	 */
	public static final int JOBS_MATH_INPUT_FLAG_CALC_ONCHANGE = 0x02;
	
	/**
	 * Flags of the math job.
	 */
	private int flags;

	/**
	 * Array of math expressions.
	 */
	private String[] expr = new String[JOBS_MATH_EXPRESSIONS];

	/**
	 * Array of EIS types of the inputs.
	 */
	private final byte[] input_eis = new byte[JOBS_MATH_INPUTS];

	/**
	 * Math calculation rule for the inputs.
	 */
	private final byte[] input_flag = new byte[JOBS_MATH_INPUTS];

	/**
	 * EIS type of the output.
	 */
	private byte output_eis;

	/**
	 * Address of the enable object.
	 */
	private EIBAddressObject2 objEnable;

	/**
	 * Address of the select expression object.
	 */
	private EIBAddressObject2 objSelectExpr;

	/**
	 * To get the actual active expression.
	 */
	private EIBAddressObject2 objActualExpr;

	/**
	 * Addresses of the math inputs.
	 */
	private EIBAddressObject2[] objInput = new EIBAddressObject2[JOBS_MATH_INPUTS];

	/**
	 * Address of the math output.
	 */
	private EIBAddressObject2 objOutput;

	/**
	 * Address of the runtime error object.
	 */
	private EIBAddressObject2 objError;

	/**
	 * Address of the runtime error txt object.
	 */
	private EIBAddressObject2 objErrorTxt;

	/**
	 * Constructor with given BMXJobData job. The job data will be parsed into the BMXMathematics object.
	 * 
	 * @param data Byte array containing BMXMathematics job data.
	 */
	public BMXMathematics( BMXJobData data ) {
		this();
		this.setBMXJobData(data);
	}

	/**
	 * Empty constructor of the BMXMathematics.
	 */
	public BMXMathematics() {
		super();
	}
	
	@Override
	public void setBMXJobData(BMXJobData data) {
		super.setBMXJobData(data);
		
		// The parameter layout is 1 flags byte, 4 expressions of 256 bytes, 12 input bytes and 1
		// output EIS byte, 1038 bytes in all. Input 0 sits at offset 1 + 4 * 256 = 1025.
		byte[] inData = data.getParam();
		int counter = 0;

		/* Get global flags. */
		this.flags = inData[counter++];
		
		// The per-input calculation flags are only taken from the data when
		// JOBS_MATH_FLAGS_INPUT_VOLATILE is set. Otherwise every input gets
		// JOBS_MATH_INPUT_FLAG_CALC_ONCHANGE.
		boolean dynamicInputFlags = (( this.flags & JOBS_MATH_FLAGS_INPUT_VOLATILE ) != 0);

		/* Get the expressions. */
		for( int i = 0; i < JOBS_MATH_EXPRESSIONS; i++ ) {
			// Each expression occupies exactly 256 bytes, whatever the length of its text.
			this.expr[i] = ByteConv.byte2string(inData, counter, JOBS_MATH_MAX_EXPR_LEN);
			counter += JOBS_MATH_MAX_EXPR_LEN;
		}

		// Each input byte holds the EIS type in bits 0 to 5 and the calculation flag in bits 6 and
		// 7. For example, 0x85 gives EIS 5 and flag 2 (CALC_ONCHANGE). The masks also drop the
		// sign extension of the byte.
		for( int i = 0; i < JOBS_MATH_INPUTS; i++ ) {
			/* Get input EIS. */
			this.input_eis[i] = (byte)( inData[counter] & 0x3F );
			/* Get input flag. */
			if( dynamicInputFlags )
				this.input_flag[i] = (byte)(( inData[counter] & 0xC0 ) >> 6);
			else
				this.input_flag[i] = JOBS_MATH_INPUT_FLAG_CALC_ONCHANGE;
			
			counter++;
		}

		/* Get output EIS type. */
		this.output_eis = inData[counter++];

		/* Index of the next address object. */
		int addCount = 0;

		/* Get enable address. */
		this.objEnable = data.getEIBAddressObject2(addCount++);

		/* Get select expression address. */
		this.objSelectExpr = data.getEIBAddressObject2(addCount++);

		/* Get actual expression address. */
		this.objActualExpr = data.getEIBAddressObject2(addCount++);

		/* Get all inputs. */
		for( int i = 0; i < JOBS_MATH_INPUTS; i++ ) {
			// The address order is enable 0, select expression 1, actual expression 2, inputs 3 to
			// 14, output 15, error 16 and error text 17. That is eighteen in all, matching
			// JOBS_MATH_OBMAX.
			this.objInput[i] = data.getEIBAddressObject2(addCount++);
		}

		/* Get output address. */
		this.objOutput = data.getEIBAddressObject2(addCount++);

		/* Get error address. */
		this.objError = data.getEIBAddressObject2(addCount++);

		/* Get error text address. */
		this.objErrorTxt = data.getEIBAddressObject2(addCount++);
	}

	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream paramBuffer = new ByteArrayOutputStream();
		
		// ByteArrayOutputStream does not fail on write, and the catch only satisfies the
		// IOException declared by write(byte[]). The flags byte is always written with
		// JOBS_MATH_FLAGS_INPUT_VOLATILE set. Reading this data back therefore decodes the input
		// flag bits written below instead of replacing them with CALC_ONCHANGE.
		try {
			/* Add flags to parameter byte array. */
			paramBuffer.write( this.flags | JOBS_MATH_FLAGS_INPUT_VOLATILE );
			
			/* Add expressions to the buffer. */
			for( int i = 0; i < JOBS_MATH_EXPRESSIONS; i++ )
				paramBuffer.write( ByteConv.string2byteFixedLen(this.expr[i], JOBS_MATH_MAX_EXPR_LEN) );
			
			// This is the inverse of the parse, with EIS in the low 6 bits and the flag in the top
			// 2. For example, EIS 5 with flag 1 gives 0x45.
			for( int i = 0; i < JOBS_MATH_INPUTS; i++ ) {
				/* Add EIS type and input flag. */
				paramBuffer.write( (int)( ( this.input_eis[i] & 0x3F ) | (( this.input_flag[i] & 0x03 ) << 6 ) ) );
			}

			/* Add output EIS type. */
			paramBuffer.write(this.output_eis); 
			
		} catch( IOException e ) {
			e.printStackTrace();
		}
		
		// The address calls must keep the order in which setBMXJobData reads them by index.
		BMXJobData jData = this.getJobData(BMXJobList.LIBID_MATHEMATICS, paramBuffer.toByteArray());
		
		jData.addEIBAddressObject2(this.objEnable); 		// Add enable address to listEibObj.
		jData.addEIBAddressObject2(this.objSelectExpr); 	// Add select_expr address to listEibObj.
		jData.addEIBAddressObject2(this.objActualExpr); 	// Add actual_expr address to listEibObj.
		for( int i = 0; i < JOBS_MATH_INPUTS; i++ ) {
			jData.addEIBAddressObject2(this.objInput[i]);
		}
		jData.addEIBAddressObject2(this.objOutput);
		jData.addEIBAddressObject2(this.objError);
		jData.addEIBAddressObject2(this.objErrorTxt);
		
		return jData;
	}

	@Override
	public String toString() {
		// system line separator
		String nl = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder(super.toString() + nl);

		result.append("Flags: \t").append(this.flags).append("\n");
		
		for( int i = 0; i < JOBS_MATH_EXPRESSIONS; i++ ) {
			result.append("expression ").append(i).append(": \t").append(expr[i]).append("\n");
		}
		result.append("enable: \t").append(this.objEnable.getAddressObjectAsString()).append("\n");
		result.append("select expression: \t").append(this.objSelectExpr.getAddressObjectAsString()).append("\n");
		result.append("actual expression: \t").append(this.objActualExpr.getAddressObjectAsString()).append("\n");
		for( int i = 0; i < JOBS_MATH_INPUTS; i++ ) {
			// Only the inputs are null-checked, so the other address objects must be set.
			if( this.objInput[i] != null ) {
				result.append("input ").append(i).append(": \t").append(this.objInput[i].getAddressObjectAsString()).append("\n");
				result.append("eis ").append(i).append(": \t").append(DataType.getBMXDataType(this.input_eis[i]).toString()).append("\n");
			}
		}
		result.append("output: \t").append(this.objOutput.getAddressObjectAsString()).append("\n");
		result.append("output eis: \t").append(DataType.getBMXDataType(this.output_eis).toString()).append("\n");

		result.append("error: \t").append(this.objError.getAddressObjectAsString()).append("\n");
		result.append("error txt: \t").append(this.objErrorTxt.getAddressObjectAsString()).append("\n");

		return result.toString();
	}

	/**
	 * Get general job flags.
	 * 
	 * @return General job flags.
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Set general job flags.
	 * 
	 * @param flags General job flags.
	 */
	public void setFlags( int flags ) {
		// getJobData writes only the low eight bits, since OutputStream.write(int) drops the rest.
		this.flags = flags;
	}

	/**
	 * Get array of expressions.
	 * 
	 * @return Array of expressions.
	 */
	public String[] getExpressions() {
		// Returns the internal array, so edits to its entries change what getJobData writes.
		return expr;
	}

	/**
	 * Set array of expressions.
	 * 
	 * @param expr Array of expression.
	 */
	public void setExpressions( String[] expr ) {
		// The array is stored as given. getJobData and toString read four entries, so it needs at
		// least JOBS_MATH_EXPRESSIONS elements.
		this.expr = expr;
	}

	/**
	 * Get array of EIS types of the job inputs.
	 * 
	 * @return EIS type array of job inputs.
	 */
	public byte[] getInputEis() {
		// Returns the internal array. There is no setter, so EIS types are changed through this
		// array.
		return this.input_eis;
	}

	/**
	 * Get array of calculation flags of inputs.
	 * 
	 * @return Array with input flags.
	 */
	public byte[] getInputFlag() {
		// Returns the internal array. There is no setter, so calculation flags are changed through
		// this array.
		return this.input_flag;
	}

	/**
	 * Get the output EIS type.
	 * 
	 * @return Output EIS type.
	 */
	public byte getOutputEis() {
		return output_eis;
	}

	/**
	 * Set the EIS type of the output.
	 * 
	 * @param outputEis EIS type of the output.
	 */
	public void setOutputEis( byte outputEis ) {
		this.output_eis = outputEis;
	}

	/**
	 * Get enable object.
	 * 
	 * @return Enable object.
	 */
	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	/**
	 * Set enable object.
	 * 
	 * @param objEnable Set enable object.
	 */
	public void setObjEnable( EIBAddressObject2 objEnable ) {
		this.objEnable = objEnable;
	}

	/**
	 * Return select expression object.
	 * @return Select expression object.
	 */
	public EIBAddressObject2 getObjSelectExpr() {
		return objSelectExpr;
	}

	/**
	 * Set select expression object.
	 * @param objSelectExpr Select expression object.
	 */
	public void setObjSelectExpr( EIBAddressObject2 objSelectExpr ) {
		this.objSelectExpr = objSelectExpr;
	}

	/**
	 * Return object of actual expression.
	 * @return Actual expression object.
	 */
	public EIBAddressObject2 getObjActualExpr() {
		return objActualExpr;
	}

	/**
	 * Set object of actual expression.
	 * @param objActualExpr Actual expression object.
	 */
	public void setObjActualExpr( EIBAddressObject2 objActualExpr ) {
		this.objActualExpr = objActualExpr;
	}

	/**
	 * Return array of inputs.
	 * @return Object array of inputs.
	 */
	public EIBAddressObject2[] getObjInput() {
		return objInput;
	}

	/**
	 * Set object array of inputs.
	 * @param objInput Object array of inputs.
	 */
	public void setObjInput( EIBAddressObject2[] objInput ) {
		// The array is stored as given. getJobData and toString index it up to JOBS_MATH_INPUTS,
		// so it needs at least twelve entries.
		this.objInput = objInput;
	}

	/**
	 * Get output object.
	 * @return Output object.
	 */
	public EIBAddressObject2 getObjOutput() {
		return objOutput;
	}

	/**
	 * Set output object.
	 * @param objOutput Output object.
	 */
	public void setObjOutput( EIBAddressObject2 objOutput ) {
		this.objOutput = objOutput;
	}

	/**
	 * Return error object.
	 * @return Error object.
	 */
	public EIBAddressObject2 getObjError() {
		return objError;
	}

	/**
	 * Set error object.
	 * @param objError Error object.
	 */
	public void setObjError( EIBAddressObject2 objError ) {
		this.objError = objError;
	}

	/**
	 * Return error text object.
	 * @return Error text object.
	 */
	public EIBAddressObject2 getObjErrorTxt() {
		return objErrorTxt;
	}

	/**
	 * Set error text object.
	 * @param objErrorTxt Set error text object.
	 */
	public void setObjErrorTxt( EIBAddressObject2 objErrorTxt ) {
		this.objErrorTxt = objErrorTxt;
	}
}
