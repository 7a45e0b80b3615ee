/*
 * Converts a DALI monitor job between its flat parameter block plus ordered list of bus address
 * objects and the typed fields held here. setBMXJobData reads the block field by field at a
 * running offset, and getJobData writes the same layout back in the same order, so the two must
 * change together. The gateway type decides which two of the gateway-specific address objects are
 * read from and written to the list. Constructing without job data gives defaults, and the
 * job-data constructor applies those defaults before parsing.
 */
package de.pelravan.globals.jobdata.jobs.dalimonitor;

import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;

/**
 * The Dali Monitor Job class
 */
public class BMXDaliMonitor extends BMXJobModel
{

    public static final String JOBS_DALI_DEFAULT_TITLE_ENCODING = "UTF-8";

    public static final int JOBS_DALI_OUTPUTS = 64;
    public static final int JOBS_DALI_MAX_TITLE_LEN = 48;
    public static final int JOBS_DALI_VERSION1_JOB_RESERVED = 128;
    public static final int JOBS_DALI_VERSION1_EOS_RESERVED = 2;
    /**
     * Byte size of the whole parameter block: 1+1+2+1+1 header bytes, 64 titles of 48 bytes each
     * (3072), the 128-byte reserved gap and 8 bytes of availability bits, 3214 in total.
     */
    public static final int JOBS_DALI_PARAM_LENGTH = 1 +  // Controlbyte0
                                                     1 +  // version
                                                     2 +  // Requestinterval
                                                     1 + 1 +
                                                     (JOBS_DALI_OUTPUTS * JOBS_DALI_MAX_TITLE_LEN) +
                                                     JOBS_DALI_VERSION1_JOB_RESERVED +   // reserved gap
                                                     (JOBS_DALI_OUTPUTS / 8);  // available bits


    public static final int JOBS_DALIMON_GW_TYPE_DGS11   = 1;
    public static final int JOBS_DALIMON_GW_TYPE_DGS16411 = 2;

    /**
     * Bit mask within flags; the default constructor sets it, and the delay-status-feedback
     * accessors test, set and clear it.
     */
    public static final int JOBS_DALI_DELAY_STATUS_FEEDBACK = 0x01;
    
    private byte flags;
    private byte version;
    private int requestInterval;
    private byte gwType;
    private byte titleEncoding;
    private String[] outTitle;    
    /**
     * Bit n counts from the least significant bit, so output c lives at bit 63-c; output 5, for
     * example, is bit 58.
     */
    private long outAvailable;        // one bit per output, output 0 is the highest bit
    
    private EIBAddressObject2 objEnable;
    private EIBAddressObject2 objStartCheckAll;
    private EIBAddressObject2 objStartCheckOne;
    private EIBAddressObject2 objCurrentCheckIndex;
    private EIBAddressObject2 objResponseLamp;
    private EIBAddressObject2 objResponseBallast;
    private EIBAddressObject2 objFaultAddress;
    private EIBAddressObject2 objFaultStatistics;
    private EIBAddressObject2 objStateLamp;
    private EIBAddressObject2 objStateBallast;
    private EIBAddressObject2 objDefectOut;
    private EIBAddressObject2 objStatusTotal;
    private EIBAddressObject2 objStatusErrCnt;

    public BMXDaliMonitor( final BMXJobData job )
    {
        // Runs the default constructor first so that outTitle is allocated before setBMXJobData
        // writes the parsed titles into it.
        this();
        setBMXJobData( job);
    }
    
    public BMXDaliMonitor()
    {
        flags = JOBS_DALI_DELAY_STATUS_FEEDBACK;
        version = 1;
        requestInterval = 3;
        gwType = (byte)JOBS_DALIMON_GW_TYPE_DGS16411;
        titleEncoding = 1;
        // All 64 bits set, so every output starts out as available.
        outAvailable = -1L;

        outTitle = new String[JOBS_DALI_OUTPUTS];
        for( int i=0; i<JOBS_DALI_OUTPUTS; i++ )
        {
            // Default titles are numbered from one, so output 0 gets "#1: " and output 63 gets
            // "#64: ".
            outTitle[i] = "#" + (i+1) + ": ";
        }

    }

    @Override
    public void setBMXJobData( final BMXJobData jobData )
    {
        super.setBMXJobData( jobData );
        
        // The block must hold at least the 3214 bytes this method walks through, or an
        // ArrayIndexOutOfBoundsException is thrown partway through and leaves the fields partly
        // updated.
        final byte[] param = jobData.getParam();

        int pos = 0;

        flags = param[pos++];
        version = param[pos++];
        requestInterval = ByteConv.byte2short( param, pos );
        pos += 2;
        gwType = param[pos++];
        titleEncoding = param[pos++];

        byte[] titlebuf = new byte[JOBS_DALI_MAX_TITLE_LEN];
        // Each title occupies a fixed 48-byte slot and ends at the first zero byte; a slot with no
        // zero byte yields all 48 bytes. pos always advances by the full slot width, whatever the
        // title length.
        for( int i=0; i<BMXDaliMonitor.JOBS_DALI_OUTPUTS; i++ )
        {
            int len = 0;
            for( ; len<JOBS_DALI_MAX_TITLE_LEN; len++ )
            {
                if( param[pos+len] == (byte)0  )
                    break;
                titlebuf[len] = param[pos+len];
            }
            // Only the first len bytes are decoded, so leftovers from a longer earlier title in
            // the reused titlebuf never leak into this one. The titleEncoding byte read above does
            // not affect decoding, because UTF-8 is always used here.
            outTitle[i] = new String( titlebuf, 0, len, Charset.forName( JOBS_DALI_DEFAULT_TITLE_ENCODING ) );
            pos += JOBS_DALI_MAX_TITLE_LEN;
        }

        // Skips the reserved gap so that pos lands on the availability bits.
        pos += JOBS_DALI_VERSION1_JOB_RESERVED;

        byte[] oavail = new byte[8];
        System.arraycopy( param, pos, oavail, 0, 8 );
        // The 8 availability bytes are turned into a 64-bit value through the DPT 29 data type,
        // and getJobData converts it back through the same type.
        outAvailable = DataType.getDpt29().getValue( oavail );
        pos += 8;

        int objIndex = 0;
        // Address objects are taken by position: four common ones, then a pair that depends on the
        // gateway type, then five more. For DGS11 the response pair is read and the fault pair is
        // replaced with empty objects; for DGS16411 it is the other way round.
        objEnable = jobData.getEIBAddressObject2( objIndex++ );
        objStartCheckAll = jobData.getEIBAddressObject2( objIndex++ );
        objStartCheckOne = jobData.getEIBAddressObject2( objIndex++ );
        objCurrentCheckIndex = jobData.getEIBAddressObject2( objIndex++ );
        switch( gwType )
        {
            case JOBS_DALIMON_GW_TYPE_DGS11:
                objResponseLamp = jobData.getEIBAddressObject2( objIndex++ );
                objResponseBallast = jobData.getEIBAddressObject2( objIndex++ );
                objFaultAddress = new EIBAddressObject2( "" );
                objFaultStatistics = new EIBAddressObject2( "" );
                break;
            case JOBS_DALIMON_GW_TYPE_DGS16411:
                objResponseLamp = new EIBAddressObject2( "" );
                objResponseBallast = new EIBAddressObject2( "" );
                objFaultAddress = jobData.getEIBAddressObject2( objIndex++ );
                objFaultStatistics = jobData.getEIBAddressObject2( objIndex++ );
                break;
        }
        objStateLamp = jobData.getEIBAddressObject2( objIndex++ );
        objStateBallast = jobData.getEIBAddressObject2( objIndex++ );
        objDefectOut = jobData.getEIBAddressObject2( objIndex++ );
        objStatusTotal = jobData.getEIBAddressObject2( objIndex++ );
        objStatusErrCnt = jobData.getEIBAddressObject2( objIndex++ );
    }

    @Override
    public BMXJobData getJobData()
    {
        // The new array starts zeroed, so every title shorter than its slot is followed by zero
        // bytes, which is where setBMXJobData stops reading it, and the reserved gap is written as
        // zeros.
        final byte[] param = new byte[BMXDaliMonitor.JOBS_DALI_PARAM_LENGTH];
        
        int pos = 0;
        
        param[pos++] = (byte)(flags & 0xff);
        param[pos++] = (byte)(version & 0xff);
        // Only two bytes are written, so an interval outside the 16-bit range loses its upper
        // bits.
        ByteConv.short2byte( param, pos, requestInterval );
        pos += 2;
        param[pos++] = (byte)(gwType & 0xff);
        param[pos++] = (byte)(titleEncoding & 0xff);

        for( int i=0; i<BMXDaliMonitor.JOBS_DALI_OUTPUTS; i++ )
        {
            // Titles are written as UTF-8 and cut to 48 bytes when longer; a title of exactly 48
            // bytes leaves no zero byte in its slot.
            final byte[] buf = outTitle[i].getBytes( Charset.forName( JOBS_DALI_DEFAULT_TITLE_ENCODING ) );
            System.arraycopy( buf, 0, param, pos, (buf.length<JOBS_DALI_MAX_TITLE_LEN? buf.length: JOBS_DALI_MAX_TITLE_LEN) );
            pos += JOBS_DALI_MAX_TITLE_LEN;
        }

        pos += JOBS_DALI_VERSION1_JOB_RESERVED;

        System.arraycopy( DataType.getDpt29().getData( outAvailable ), 0, param, pos, 8 );
        pos += 8;

        // The job is built under the DALI monitor library ID. Address objects are then added in
        // the same order setBMXJobData reads them back, and only the pair that belongs to the
        // current gateway type is included.
        BMXJobData jobData = getJobData(BMXJobList.LIBID_DALI_MONITOR, param );
        jobData.addEIBAddressObject2( objEnable );
        jobData.addEIBAddressObject2( objStartCheckAll );
        jobData.addEIBAddressObject2( objStartCheckOne );
        jobData.addEIBAddressObject2( objCurrentCheckIndex );
        switch( gwType )
        {
            case JOBS_DALIMON_GW_TYPE_DGS11:
                jobData.addEIBAddressObject2( objResponseLamp );
                jobData.addEIBAddressObject2( objResponseBallast );
                break;
            case JOBS_DALIMON_GW_TYPE_DGS16411:
                jobData.addEIBAddressObject2( objFaultAddress );
                jobData.addEIBAddressObject2( objFaultStatistics );
                break;
        }
        jobData.addEIBAddressObject2( objStateLamp );
        jobData.addEIBAddressObject2( objStateBallast );
        jobData.addEIBAddressObject2( objDefectOut );
        jobData.addEIBAddressObject2( objStatusTotal );
        jobData.addEIBAddressObject2( objStatusErrCnt );

        // Two empty address objects are appended after the real ones; setBMXJobData never reads
        // them.
        for( int i=0; i<BMXDaliMonitor.JOBS_DALI_VERSION1_EOS_RESERVED; i++ )
        {
            jobData.addEIBAddressObject2( new EIBAddressObject2( "" ) );
        }
        return jobData;
    }

    @Override
    public JsonObject getJsonJobData()
    {
        return super.getJsonJobData();
    }

    @Override
    public void setJsonJobData( final JsonObject json )
    {
        super.setJsonJobData( json );
    }

    @Override
    public String toString()
    {
        String nl = System.getProperty("line.separator");
        return super.toString() + nl;
    }

    /**
     * True when the delay-status-feedback bit is set in flags, which the default constructor does.
     */
    public boolean getDelayStatusFeedback()
    {
        return ( flags & JOBS_DALI_DELAY_STATUS_FEEDBACK ) != 0;
    }

    /**
     * Changes only that one bit, so any other bits read from the parameter block are kept.
     */
    public void setDelayStatusFeedback( boolean flag )
    {
        if( flag )
            flags |= JOBS_DALI_DELAY_STATUS_FEEDBACK;
        else
            flags &= ~JOBS_DALI_DELAY_STATUS_FEEDBACK;
    }
    
    public long getOutAvailable()
    {
        return outAvailable;
    }

    /**
     * Reads bit 63-channel, so channel 0 is the highest bit. The shift uses only the low six bits
     * of its count, so a channel outside 0..63 wraps onto another output's bit instead of failing.
     */
    public boolean getOutAvailable( int channel )
    {
        return (( outAvailable >> ((BMXDaliMonitor.JOBS_DALI_OUTPUTS-1)-channel)) & 0x01 ) != 0;
    }

    /**
     * Sets or clears the same bit that getOutAvailable(int) reads for this channel.
     */
    public void setOutActive( int channel, boolean active )
    {
        if( active )
            outAvailable |= 1l << ((BMXDaliMonitor.JOBS_DALI_OUTPUTS-1)- channel);
        else
            outAvailable &= ~(1l << ((BMXDaliMonitor.JOBS_DALI_OUTPUTS-1)- channel));
    }

    /**
     * Returns the array held in this object itself, so changes made by the caller show up in the
     * titles written by getJobData.
     */
    public String[] getOutTitles()
    {
        return this.outTitle;
    }

    public String getOutTitle( int channel )
    {
        return this.outTitle[channel];
    }

    /**
     * The new title is stored as given and is only cut to 48 UTF-8 bytes when getJobData writes
     * it. A null title makes getJobData throw.
     */
    public void setOutTitle( int channel, String title )
    {
        this.outTitle[channel] = title;
    }

    public int getRequestInterval()
    {
        return requestInterval;
    }

    public void setRequestInterval( final int requestInterval )
    {
        this.requestInterval = requestInterval;
    }

    public int getGwType()
    {
        return gwType;
    }

    /**
     * Only the low byte is kept. Changing the type changes which address-object pair getJobData
     * writes, but it does not change the objects stored in those fields.
     */
    public void setGwType( int gwType )
    {
        this.gwType = (byte)(gwType & 0xff);
    }

    public EIBAddressObject2 getObjEnable()
    {
        return objEnable;
    }

    public void setObjEnable( final EIBAddressObject2 objEnable )
    {
        this.objEnable = objEnable;
    }

    public EIBAddressObject2 getObjStartCheckAll()
    {
        return objStartCheckAll;
    }

    public void setObjStartCheckAll( final EIBAddressObject2 objStartCheckAll )
    {
        this.objStartCheckAll = objStartCheckAll;
    }

    public EIBAddressObject2 getObjStartCheckOne()
    {
        return objStartCheckOne;
    }

    public void setObjStartCheckOne( final EIBAddressObject2 objStartCheckOne )
    {
        this.objStartCheckOne = objStartCheckOne;
    }

    public EIBAddressObject2 getObjCurrentCheckIndex()
    {
        return objCurrentCheckIndex;
    }

    public void setObjCurrentCheckIndex( final EIBAddressObject2 objCurrentCheckIndex )
    {
        this.objCurrentCheckIndex = objCurrentCheckIndex;
    }

    public EIBAddressObject2 getObjResponseLamp()
    {
        return objResponseLamp;
    }

    public void setObjResponseLamp( final EIBAddressObject2 objResponseLamp )
    {
        this.objResponseLamp = objResponseLamp;
    }

    public EIBAddressObject2 getObjResponseBallast()
    {
        return objResponseBallast;
    }

    public void setObjResponseBallast( final EIBAddressObject2 objResponseBallast )
    {
        this.objResponseBallast = objResponseBallast;
    }

    public EIBAddressObject2 getObjStateLamp()
    {
        return objStateLamp;
    }

    public void setObjStateLamp( final EIBAddressObject2 objStateLamp )
    {
        this.objStateLamp = objStateLamp;
    }

    public EIBAddressObject2 getObjStateBallast()
    {
        return objStateBallast;
    }

    public void setObjStateBallast( final EIBAddressObject2 objStateBallast )
    {
        this.objStateBallast = objStateBallast;
    }

    public EIBAddressObject2 getObjDefectOut()
    {
        return objDefectOut;
    }

    public void setObjDefectOut( final EIBAddressObject2 objDefectOut )
    {
        this.objDefectOut = objDefectOut;
    }

    public EIBAddressObject2 getObjFaultAddress()
    {
        return objFaultAddress;
    }

    public void setObjFaultAddress( final EIBAddressObject2 objFaultAddress )
    {
        this.objFaultAddress = objFaultAddress;
    }

    public EIBAddressObject2 getObjFaultStatistics()
    {
        return objFaultStatistics;
    }

    public void setObjFaultStatistics( final EIBAddressObject2 objFaultStatistics )
    {
        this.objFaultStatistics = objFaultStatistics;
    }

    public EIBAddressObject2 getObjStatusTotal()
    {
        return objStatusTotal;
    }

    public void setObjStatusTotal( final EIBAddressObject2 objStatusTotal )
    {
        this.objStatusTotal = objStatusTotal;
    }

    public EIBAddressObject2 getObjStatusErrCnt()
    {
        return objStatusErrCnt;
    }

    public void setObjStatusErrCnt( final EIBAddressObject2 objStatusErrCnt )
    {
        this.objStatusErrCnt = objStatusErrCnt;
    }
}
