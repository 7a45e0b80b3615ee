package de.pelravan.globals.jobdata.jobs.counter;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Counter Job
 * 
 */
public class BMXCounter extends BMXJobModel {

    /**
     * The parameter block holds one 7-byte record per input, and objInput has this many slots.
     */
    public static final int JOBS_COUNTER_INPUTS = 8;        /**< maximum number of inputs */
    /**
     * 13 = enable, function, value, preset, 8 inputs and output.
     */
    public static final int JOBS_COUNTER_OBMAX = 13;       /**< maximum number of communication objects */
    
    public static final int JOBS_COUNTER_FLAGS_OUTPUT_SATURATION = 0x01;   /**< Stop at counter maximum, do not wrap around */
    /**
     * Equals the single defined flag bit.
     */
    public static final int JOBS_COUNTER_FLAGS_ALL = 0x01;
    
    public static final int JOBS_COUNTER_INPUT_TYPE_DISABLED = 0;          /**< Input type: counter input is disabled */
    public static final int JOBS_COUNTER_INPUT_TYPE_INCREMENT = 1;         /**< Input type: Input increments the counter */
    public static final int JOBS_COUNTER_INPUT_TYPE_DECREMENT = 2;         /**< Input type: Input decrements the counter */
    public static final int JOBS_COUNTER_INPUT_TYPE_ADD_VALUE = 3;         /**< Input type: Input adds the configured preset to the counter */
    public static final int JOBS_COUNTER_INPUT_TYPE_SUB_VALUE = 4;         /**< Input type: Input subtracts the configured preset from the counter */
    public static final int JOBS_COUNTER_INPUT_TYPE_CLEAR = 5;             /**< Input type: Input clears the counter */
    public static final int JOBS_COUNTER_INPUT_TYPE_PRESET = 6;            /**< Input type: Input preset the counter with configured preset */
    public static final int JOBS_COUNTER_INPUT_TYPE_PRESET_VALUE = 7;      /**< Input type: Input uses new preset from preset object */
    /**
     * Highest valid input type code, the same as JOBS_COUNTER_INPUT_TYPE_PRESET_VALUE.
     */
    public static final int JOBS_COUNTER_INPUT_TYPE_MAX = 7;
    
    public static final int JOBS_COUNTER_INPUT_FLAGS_TERMINAL_INPUT = 0x01;        /**< Use terminal values (0/1) at type/type_object */
    
    /**
     * Held as int but stored as one byte. Parsing sign-extends, so a stored 0x80 reads as -128,
     * and baos.write writes back only the low 8 bits.
     */
    private int flags;
    private final CounterInput[] inputs = new CounterInput[JOBS_COUNTER_INPUTS];
    private byte value_eis;
    private byte output_eis;
    private int preset;

    private EIBAddressObject2 objEnable;
    private EIBAddressObject2 objFunction;
    private EIBAddressObject2 objValue;
    private EIBAddressObject2 objPreset;
    private EIBAddressObject2 [] objInput = new EIBAddressObject2[JOBS_COUNTER_INPUTS];
    private EIBAddressObject2 objOutput;
    
    public BMXCounter(final BMXJobData data) {
        // Creates the inputs first, since setBMXJobData only calls setters on them.
        this();
        
        //parse the parameter data database
        setBMXJobData(data);
    }

    public BMXCounter()
    {
        //create objects for all inputs
        for (int i=0; i<JOBS_COUNTER_INPUTS; i++) 
        {
            inputs[i] = new CounterInput();
        }
    }
    
    @Override
	public void setBMXJobData(BMXJobData data) {
        super.setBMXJobData(data);
	    
        //parse the parameter data database
        byte []param = data.getParam();
        
        //fixed position counter parameter
        int offset = 0;
        // Layout: 1 flag byte, then 8 input records of 7 bytes (eis, type, 4-byte preset, flags),
        // then value eis, output eis and a 4-byte preset, 63 bytes in all.
        flags = param[offset++];
        
        for (int i=0; i<JOBS_COUNTER_INPUTS; i++)
        {
            inputs[i].setEis(param[offset++]);
            inputs[i].setType(param[offset++]);
            inputs[i].setPreset(ByteConv.byte2long(param, offset));
            offset += 4;
            inputs[i].setFlags(param[offset++]);
        }
        
        //separate eis selector
        value_eis = param[offset++];
        output_eis = param[offset++];

        //separate preset values
        preset = (int)ByteConv.byte2long(param, offset);
        offset += 4;

        //set all needed addresses
        int i = 0;
        // Object indexes are separate from the byte offset. The order enable, function, value,
        // preset, inputs 0 to 7, output must match getJobData.
        objEnable = data.getEIBAddressObject2(i++);
        objFunction = data.getEIBAddressObject2(i++);
        objValue = data.getEIBAddressObject2(i++);
        objPreset = data.getEIBAddressObject2(i++);
        for (int j=0; j<JOBS_COUNTER_INPUTS; j++)
        {
            objInput[j] = data.getEIBAddressObject2(i++);
        }
        objOutput = data.getEIBAddressObject2(i++);
	}

	/**
     * @see de.pelravan.globals.jobdata.jobs.BMXJobModel#getJobData()
     */
    @Override
	public BMXJobData getJobData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // ByteArrayOutputStream does not fail on write; the catch only satisfies the checked
        // exception declared by write(byte[]).
        try {
            baos.write(flags);
            for (int i=0; i<JOBS_COUNTER_INPUTS; i++)
            {
                baos.write(inputs[i].getEis());
                baos.write(inputs[i].getType());
                // long2byte must yield the 4 bytes that byte2long reads, or every later field
                // shifts.
                baos.write(ByteConv.long2byte(inputs[i].getPreset()));
                baos.write(inputs[i].getFlags());
            }
            baos.write(value_eis);
            baos.write(output_eis);
            baos.write(ByteConv.long2byte(preset));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        System.out.println("Parameter size: " + baos.size());
	    BMXJobData jobdata = getJobData(BMXJobList.LIBID_COUNTER,baos.toByteArray());
	    
        jobdata.addEIBAddressObject2(objEnable);
        jobdata.addEIBAddressObject2(objFunction);
        jobdata.addEIBAddressObject2(objValue);
        jobdata.addEIBAddressObject2(objPreset);
        
        for (int i=0; i<JOBS_COUNTER_INPUTS; i++)
        {
            jobdata.addEIBAddressObject2(objInput[i]);
        }
        jobdata.addEIBAddressObject2(objOutput);
        
	    return jobdata;
	}

    @Override
    public String toString() {
        String newline = System.getProperty("line.separator");
        
        StringBuilder sb = new StringBuilder(super.toString() + newline);
        
        sb.append("Flags: \t").append(flags).append("\n");
        sb.append("enable: \t").append(objEnable.getAddressObjectAsString()).append("\n");
        sb.append("function: \t").append(objFunction.getAddressObjectAsString()).append("\n");
        
        sb.append("value: \t").append(objValue.getAddressObjectAsString()).append("\n");
        sb.append("value eis: \t").append(DataType.getBMXDataType(value_eis).toString()).append("\n");
        
        sb.append("output: \t").append(objOutput.getAddressObjectAsString()).append("\n");
        sb.append("output eis: \t").append(DataType.getBMXDataType(output_eis).toString()).append("\n");
        
        sb.append("preset: \t").append(objPreset.getAddressObjectAsString()).append("\n");

        for (int i=0; i<JOBS_COUNTER_INPUTS; i++)
        {
            if (objInput[i] != null) {
                sb.append("input ").append(i).append(": \t").append(objInput[i].getAddressObjectAsString()).append("\n");
                sb.append("eis ").append(i).append(": \t").append(DataType.getBMXDataType(inputs[i].getEis()).toString()).append("\n");
                sb.append("type ").append(i).append(": \t").append(inputs[i].getType()).append("\n");
                sb.append("flags ").append(i).append(": \t").append(inputs[i].getFlags()).append("\n");
            }
        }

        return sb.toString();
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @return the inputs
     */
    public CounterInput[] getCounterInputs() {
        // Returns the internal array, so callers edit the inputs in place.
        return inputs;
    }

    /**
     * @return the output_eis
     */
    public byte getOutputEis() {
        return output_eis;
    }

    /**
     * @param output_eis the output_eis to set
     */
    public void setOutputEis(byte output_eis) {
        this.output_eis = output_eis;
    }

    /**
     * @return the objEnable
     */
    public EIBAddressObject2 getObjEnable() {
        return objEnable;
    }

    /**
     * @param objEnable the objEnable to set
     */
    public void setObjEnable(EIBAddressObject2 objEnable) {
        this.objEnable = objEnable;
    }

    /**
     * @return the objInput
     */
    public EIBAddressObject2[] getObjInput() {
        return objInput;
    }

    /**
     * @param objInput the objInput to set
     */
    public void setObjInput(EIBAddressObject2[] objInput) {
        // setBMXJobData, getJobData and toString index this array 0 to 7, so it needs at least
        // JOBS_COUNTER_INPUTS entries.
        this.objInput = objInput;
    }

    /**
     * @return the objOutput
     */
    public EIBAddressObject2 getObjOutput() {
        return objOutput;
    }

    /**
     * @param objOutput the objOutput to set
     */
    public void setObjOutput(EIBAddressObject2 objOutput) {
        this.objOutput = objOutput;
    }

}
