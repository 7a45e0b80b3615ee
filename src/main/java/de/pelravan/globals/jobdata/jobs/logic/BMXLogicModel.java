package de.pelravan.globals.jobdata.jobs.logic;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;
import java.util.List;

/**
 * The logic model for the logic job. The logic job is used to switch values trough
 * the logical bitwise operation: AND, OR, XOR etc.
 */
public class BMXLogicModel extends BMXJobModel {
	
	/** With "AND" operation */
	public static final int OPERATION_AND = 0;
	
	/** With "OR" operation */
	public static final int OPERATION_OR = 1;
	
	/** With "XOR" operation */
	public static final int OPERATION_XOR = 2;
	
	/** With "Object" operation */
	public static final int OPERATION_OBJECT = 3;
	
	/** With "NAND" operation */
	public static final int OPERATION_NAND = 4;
	
	/** With "NOR" operation */
	public static final int OPERATION_NOR = 5;
	
	/** With "NXOR" operation */
	public static final int OPERATION_NXOR = 6;
	
	/** With "NObject" operation */
	public static final int OPERATION_NOBJECT = 7;
	
	/** Sends the data only on change. */
	public static final int SEND_ON_CHANGE = 0;
	
	/** Sends the data always. */
	public static final int SEND_ALWAYS = 1;
	
	/** No filter. */
	public static final int FILTER_NONE = 0;
	
	/** Filter set to "On". */
	public static final int FILTER_ON = 1;
	
	/** Filter set to "Off". */
	public static final int FILTER_OFF = 2;
	
	/** The logic job address object for the enable status objects. */
	private EIBAddressObject2 objEnable;
	
	/** The logic job address object for the output organ. */
	private EIBAddressObject2 objOutput;
	
	/** This array contains the EIB address objects of the inputs organs. */
	private final ArrayList<EIBAddressObject2> objInputs;
	
	/**
	 * If this value is set to true, the logic job will skip the logical calculation
	 * on transition to the enabled state.
	 */
	private boolean skipCalcOnEnable;
	
	/** This is the operation which is executed on the input values. */
	private int operation;
	
	/** This defines wherever the output value should be sent every time a new calculation was done or only on change. */
	private int send;
	
	/** This is the filter which is used to filter the output value data object */
	private int filter;
	
	/**
	 * Constructor for the BMXLogicModel. This constructor will parse the BMXJobData into
	 * the BMXLogicModel.
	 * 
	 * @param data This is the {@link BMXJobData} object which contains the SMILE job data.
	 */
	public BMXLogicModel( BMXJobData data ) {
		// The list must exist before setBMXJobData runs, since parsing appends the input addresses
		// to it.
		this.objInputs = new ArrayList<EIBAddressObject2>();
		this.setBMXJobData(data);
	}
	
	/**
	 * Default constructor for the BMXLogicModel.
	 */
	public BMXLogicModel() {
		this.objInputs = new ArrayList<EIBAddressObject2>();
		this.skipCalcOnEnable = false;
	}
	
	/**
	 * Set the enable object. If the enable object is different from 0 the output
	 * will be logical calculated on input change. If the value is 0 the output value
	 * does not change. If in this case the output value is sent on change, this will
	 * result in a sending of the last output value.
	 * 
	 * @param objEnable This is the EIB address object of the enable organ.
	 */
	public void setObjectEnable( EIBAddressObject2 objEnable ) {
		this.objEnable = objEnable;
	}
	
	/**
	 * Get the enable organ EIB address object of the logic job.
	 * 
	 * @return The EIB address object which is used for the logic job's enable organ.
	 */
	public EIBAddressObject2 getObjectEnable() {
		return this.objEnable;
	}
	
	/**
	 * Set the output organ EIB address object.
	 * 
	 * @param objOutput The EIB address object which is used for the logic job's output organ.
	 */
	public void setObjectOutput( EIBAddressObject2 objOutput ) {
		this.objOutput = objOutput;
	}
	
	/**
	 * Get the output organ EIB address object.
	 * 
	 * @return The EIB address object used for the output organ.
	 */
	public EIBAddressObject2 getObjectOutput() {
		return this.objOutput;
	}
	
	/**
	 * Set the input organs of the logic job. The inputs will be stored in a list of EIB addresses.
	 * 
	 * @param list A list of EIB address objects which represents the inputs you want to use for the logical calculation.
	 */
	public void setInputs( List<EIBAddressObject2> list ) {
		// The entries are copied into this job's own list, so later changes to the passed list do
		// not affect it. Passing the list returned by getInputs leaves it empty, because clear
		// runs before addAll.
		this.objInputs.clear();
		this.objInputs.addAll(list);
	}
	
	/**
	 * Get a array of input EIB address objects.
	 * 
	 * @return An array list of EIB objects which are used for the logical calculation of this logic job.
	 */
	public ArrayList<EIBAddressObject2> getInputs() {
		// Returns the live list, and changes to it are written out by getJobData.
		return this.objInputs;
	}
	
	/**
	 * Get a flag which indicates whatever the calculation on enable will be executed or not.
	 * 
	 * @return true if the calculation will be skipped on transition to the enable state, false otherwise
	 */
	public boolean getSkipCalcOnEnable() {
		return this.skipCalcOnEnable;
	}
	
	/**
	 * Set this flag if the calculation upon transition to the enable state should be skipped. Skipping the calculation on transition
	 * to enable state will only lead to a send activity if "send on change" was enabled. If so the old output is send.
	 * 
	 * @param skipCalcOnEnable Set to true if calculation upon transition to enable shall be skipped
	 */
	public void setSkipCalcOnEnable( boolean skipCalcOnEnable ) {
		this.skipCalcOnEnable = skipCalcOnEnable;
	}
	
	/**
	 * The type of operation used for the logical calculation. This value should
	 * be one of the constant values.
	 * 
	 * @param operation A constant type of logic operation.
	 * 
	 * @see #OPERATION_AND
	 * @see #OPERATION_OR
	 * @see #OPERATION_XOR
	 * @see #OPERATION_OBJECT
	 * @see #OPERATION_NAND
	 * @see #OPERATION_NOR
	 * @see #OPERATION_NXOR
	 * @see #OPERATION_NOBJECT
	 */
	public void setOperation( int operation ) {
		this.operation = operation;
	}
	
	/**
	 * Get the logic operation which is used for the logical calculation.
	 * 
	 * @return The logic operation used for the logical calculation of this job.
	 * @see #OPERATION_AND
	 * @see #OPERATION_OR
	 * @see #OPERATION_XOR
	 * @see #OPERATION_OBJECT
	 * @see #OPERATION_NAND
	 * @see #OPERATION_NOR
	 * @see #OPERATION_NXOR
	 * @see #OPERATION_NOBJECT
	 */
	public int getOperation() {
		return this.operation;
	}
	
	/**
	 * Set the send setting of the output data. If the send setting is "SEND_ALWAYS"
	 * the output data will be send every time the logic job performed the calculation
	 * of the inputs. If the send setting is "SEND_ON_CHANGE" the output data will only
	 * be send if the output data of the logical calculation has changed to the data of
	 * the last logical calculation.
	 * 
	 * @param send Set the send setting of the logic job.
	 * 
	 * @see #SEND_ALWAYS
	 * @see #SEND_ON_CHANGE
	 */
	public void setSend( int send ) {
		this.send = send;
	}
	
	/**
	 * Get the send setting of the logic job.
	 * 
	 * @return The send setting of the logic job.
	 * @see #SEND_ALWAYS
	 * @see #SEND_ON_CHANGE
	 */
	public int getSend() {
		return this.send;
	}
	
	/**
	 * Set the filter setting of the output data.
	 * 
	 * @param filter Set the type of filter used for the output data.
	 * 
	 * @see #FILTER_NONE
	 * @see #FILTER_ON
	 * @see #FILTER_OFF
	 */
	public void setFilter( int filter ) {
		this.filter = filter;
	}
	
	/**
	 * Get the current filter setting if the output data.
	 * 
	 * @return The current filter setting if the logic job.
	 * @see #FILTER_NONE
	 * @see #FILTER_ON
	 * @see #FILTER_OFF
	 */
	public int getFilter() {
		return this.filter;
	}
	
	@Override
	public void setBMXJobData(BMXJobData data) {
		super.setBMXJobData(data);
		// Address 0 is the enable object and address 1 the output. All further addresses are
		// inputs.
		this.objEnable = data.getEIBAddressObject2(0);
		// The single parameter byte holds operation in bits 0 to 2, send in bit 4, the skip flag
		// in bit 5 and filter in bits 6 and 7. The masks also drop the sign extension of the byte.
		this.objOutput = data.getEIBAddressObject2(1);
		
		/* Get the operation. */
		this.operation = data.getParam()[0] & 0x07;
		/* Get send setting. */
		this.send = ( data.getParam()[0] & 0x10 ) >> 4;
		/* Get the calculation on enable skip flag. */
		this.skipCalcOnEnable = ( data.getParam()[0] & 0x20 ) > 0 ;
		/* Get filter settings. */
		this.filter = ( data.getParam()[0] & 0xC0 ) >> 6;
		// Filter bits 11 give 3, which has no constant. The modulo maps it to 0 (FILTER_NONE) and
		// keeps 0 to 2 unchanged. For example, parameter byte 0x92 decodes to operation 2 (XOR),
		// send 1, no skip and filter 2 (FILTER_OFF).
		this.filter %= 3; // keep value within the filter range
		
		/* Get all inputs. */
		this.objInputs.clear();
		int inCount = data.getAddressObjectCount() - 2;
		// With fewer than two address objects, inCount is zero or negative and no input is added.
		for( int i = 0; i < inCount; i++ ) {
			this.objInputs.add(data.getEIBAddressObject2(i + 2));
		}
	}
	
	@Override
	public BMXJobData getJobData() {
		// This uses the same bit positions setBMXJobData decodes. For example, OR with
		// SEND_ALWAYS, skip off and FILTER_ON gives 0x01 | 0x10 | 0x40 = 0x51.
		byte param = (byte)(
			// creating operation part
			( this.operation & 0x0F ) |
			// creating send part of param byte
			( this.send & 0x01 ) << 4  |
			// calculation on enable will be skipped
			( this.skipCalcOnEnable ? 0x20 : 0x0 ) |
			// creating filter part byte
			( this.filter & 0x03 ) << 6  );
 
		// create a new jobData object with the generated parameter
		BMXJobData jData = this.getJobData(BMXJobList.LIBID_LOGIC, new byte[]{ param });
		
		// add all addresses
		jData.addEIBAddressObject2( this.objEnable ); 		// Add enable address to listEibObj.
		// Enable goes first, output second, then the inputs, because setBMXJobData reads them by
		// these positions.
		jData.addEIBAddressObject2( this.objOutput ); 		// Add output address to listEibObj.
		for( EIBAddressObject2 obj : objInputs ) {
			jData.addEIBAddressObject2(obj);
		}
		
		return jData;
	}
	
	@Override
	public String toString() {
		// system line separator
		String nl = System.getProperty("line.separator");
		StringBuilder result = new StringBuilder(super.toString() + nl);

		// objEnable and objOutput must be set before this is called, or a NullPointerException is
		// thrown.
		result.append("Object Enable: ").append(this.objEnable.getAddressObjectAsString()).append(nl);
		result.append("Object Output: ").append(this.objOutput.getAddressObjectAsString()).append(nl);
		// Operation, send and filter are printed as raw constant values.
		result.append("Operation: ").append(this.operation).append(nl);
		result.append("Send: ").append(this.send).append(nl);
		result.append("Filter: ").append(this.filter).append(nl);
		result.append("Inputs: ").append(this.objInputs.size()).append(nl);
		for( EIBAddressObject2 obj : this.objInputs ) {
			result.append("Input: ").append(obj.getAddressObjectAsString()).append(nl);
		}
		
		return result.toString();
	}
	
}
