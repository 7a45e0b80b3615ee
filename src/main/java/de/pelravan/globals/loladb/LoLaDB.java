package de.pelravan.globals.loladb;

import de.pelravan.globals.knx.datatype.DataType;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * LoLa database layer.<p />
 * Uses real-time databases (all live events are recorded) or interval databases (one calculated entry per interval).<p />
 * <p />
 * Length of interval databases depends on interval setting.
 * (Length: minutes of one month -> 31*24*60, divided by interval length in minutes)<p />
 * <p />
 * A new database is used monthly, always keeping 3 years of data for each month.
 * Length of arrays might differ between real-time and interval databases!
 * <p />
 * Each entry consists of a 4 byte UNIX timestamp and the event data with a fixed length.
 */
public class LoLaDB {

    /** Number of years for history of interval data. */
    public static final int HISTORY_RANGE_YEARS = 3;
    /** Maximum difference between module timestamp and actual timestamp of a telegram (so not to use corrupt data). */
    public static final long MAX_TIMESTAMP_DIFF = 10_000;
    /** Length of one minute in milliseconds. */
    public static final long ONE_MINUTE_IN_MILLIS = 60_000;
    /** Minutes per day. */
    public static final int MINUTES_PER_DAY = 24 * 60;
    /** Minutes per month. */
    public static final int MINUTES_PER_MONTH = 31 * MINUTES_PER_DAY;

    /** ByteArray length of a DBEntry timestamp. Must be type integer only! */
    public static final int DB_TIMESTAMP_LENGTH = 4;
    /** ByteArray length of a DBEntry data. Might be extended, adjust calculations. */
    public static final int DB_DATA_LENGTH = 8;
    /** ByteArray length of one entry. */
    public static final int DB_ENTRY_BYTE_LENGTH = DB_TIMESTAMP_LENGTH + DB_DATA_LENGTH;
    /** Maximum number of entries for one month (for real time datapoints). */
    public static final int MAX_REAL_TIME_ENTRIES = 4464;

    /** Active database. */
    private LoLaDatabase db;
    /** IO class to handle database files. */
    private final LoLaDBIO io;
    /** Database config for this datapoint. */
    private final LoLaDBConfigItem config;
    /** Buffer database with the latest events, to get latest events needed for calculations. */
    private final LoLaDBBuffer dbBuffer;

    /** Year of active database. */
    private int currentYear = 0;
    /** Month of active database. */
    private int currentMonth = 0;
    /** Counter of database access errors. */
    private int dbFullErrorCount = 0;

    /** Active query thread. */
    private Thread queryThread = null;
    /** Helper to differ interval handling while interval types are different. */
    private IntervalTypeHandler intervalHandler;

    /** Fixed size for this database. */
    private final int dbSize;
    /** Defines if this is an interval database or a realtime database. */
    private final boolean fixedInterval;


    /**
     * Create new LoLa database access.
     * @param config Configuration for this datapoint.
     * @param baseDir Base directory for database.
     * @param buffer Database with the latest telegrams (is needed to calculate some interval data).
     * @throws IllegalArgumentException In case the configuration is not proper (RealTime recording, interval IntervalType).
     */
    public LoLaDB(LoLaDBConfigItem config, File baseDir, LoLaDBBuffer buffer) throws IOException, IllegalArgumentException {
        // The handler built by initIntervalHandler reads config and dbBuffer, so both must be set
        // before this call; fixedInterval and dbSize are not yet assigned at this point.
        this.config = config;
        dbBuffer = buffer;
        io = new LoLaDBIO(baseDir);
        initIntervalHandler();

        // Define if interval db or real-time db is needed and therefore the size of the db.
        fixedInterval = config.getInterval() > 0;
        // Interval databases get one 12-byte slot per interval of a 31-day month. The division
        // comes first and truncates. E.g. 15 minutes gives 44640 / 15 = 2976 slots and 35712
        // bytes; 1440 minutes gives 31 slots and 372 bytes. Real-time databases hold 4464 entries
        // (53568 bytes), the same count as a 10-minute interval.
        if (fixedInterval) {
            // Fixed size interval db. Max needed size is one month (MINUTES_PER_MONTH * DB_ENTRY_BYTE_LENGTH / interval in minutes).
            dbSize = MINUTES_PER_MONTH / config.getInterval() * DB_ENTRY_BYTE_LENGTH;
        } else {
            // Real time db with a fixed maximum number of entries for one month. E.g. needed for live events.
            dbSize = MAX_REAL_TIME_ENTRIES * DB_ENTRY_BYTE_LENGTH;
        }

        // An interval above 0 requires a calculated type, and interval 0 requires LiveValue. Any
        // other pairing throws here, after the handler's init() has already run.
        if (fixedInterval) {
            // We want interval recording: live values needs to be calculated by interval type.
            if (config.getIntervalType() == LoLaDBConfig.IntervalType.LiveValue)
                throw new IllegalArgumentException("Configuration invalid: interval recording in combination with IntervalType " + config.getIntervalType().toString() + " is invalid!");
        } else {
            // We want real-time data recording, not using intervals or calculation: All events should be recorded!
            if (config.getIntervalType() != LoLaDBConfig.IntervalType.LiveValue)
                throw new IllegalArgumentException("Configuration invalid: realtime recording in combination with IntervalType " + config.getIntervalType().toString() + " is invalid!");
        }
    }


    /**
     * Dispose this instance.
     */
    public void dispose() {
        synchronized (this) {
            if (db != null)
                io.save(db);
        }
    }


    /**
     * Getter for config item.
     */
    public LoLaDBConfigItem getConfig() {
        return config;
    }


    /**
     * Initialize interval handler (depending on interval type).
     */
    private void initIntervalHandler() {

        // Each IntervalType needs a case here; a type without one leaves intervalHandler null.
        switch (config.getIntervalType()) {

            // Writes every telegram as its own entry with store false. Live entries therefore
            // reach disk only when setActiveDB saves the DB on a month change or on dispose.
            case LiveValue:
                intervalHandler = new IntervalTypeHandler(true) {
                    // on live data, directly write it ;)
                    public void handleLiveData(long timestamp, byte[] data) {
                        addLiveData(new LoLaDBInterval(timestamp), data, false);
                    }
                };
                break;

            case LatestValue:
                // Keeps only the newest telegram and writes it again at every interval boundary
                // until a newer one arrives. The entry is stamped with the interval time, not the
                // telegram time.
                intervalHandler = new IntervalTypeHandler(true) {
                    // hold latest event
                    LoLaDBEvent latestEvent;
                    public void init() {
                        try {
                            // Seeds the last buffered telegram before now, so the first boundary
                            // after start already has a value. If this fails, nothing is written
                            // until a live telegram arrives.
                            LoLaDBBuffer.QueryResultItem item = dbBuffer.getNearestTelegram(config.getAddress(), (long) System.currentTimeMillis(), LoLaDBBuffer.NearestOptions.BEFORE);
                            if (item != null)
                                latestEvent = new LoLaDBEvent(item.time, item.data);
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                    }
                    // store latest event
                    public void handleLiveData(long timestamp, byte[] data) {
                        latestEvent = new LoLaDBEvent(timestamp, data);
                    }
                    // if we have an event, write it
                    public void checkIntervalNow(LoLaDBInterval calcInterval) {
                        if (latestEvent != null) {
                            addData(calcInterval, latestEvent.data, true);
                        }
                    }
                };
                break;

            // Counts telegrams between two boundaries; the count is written even when it is zero.
            case EventCount:
                intervalHandler = new IntervalTypeHandler(true) {
                    int eventCount = 0;
                    public synchronized void handleLiveData(long timestamp, byte[] data) {
                        eventCount++;
                    }
                    public synchronized void checkIntervalNow(LoLaDBInterval calcInterval) {
                        // The count is big-endian in the first four data bytes and the rest are
                        // zero. E.g. 300 telegrams give 00 00 01 2C 00 00 00 00.
                        byte[] count = new byte[] {
                                (byte) (eventCount >> 24),
                                (byte) ((eventCount >> 16) & 0xFF),
                                (byte) ((eventCount >> 8) & 0xFF),
                                (byte) (eventCount & 0xFF),
                                0,0,0,0
                        };
                        addData(calcInterval, count, true);
                        // Reset after the write, so each entry holds only its own interval's
                        // count.
                        eventCount = 0;
                    }
                };
                break;

            // A boundary is only remembered when checkIntervalNow runs. The values are written on
            // the next live telegram, once the points on both sides of the boundary are known.
            case Interpolated:
                intervalHandler = new IntervalTypeHandler(true) {
                    // needed data: previous value
                    LoLaDBEvent previousEvent;
                    // needed data: calculation interval info to check if we have to do calculation
                    LoLaDBInterval calcInterval = null;
                    // on init, get latest events
                    public void init() {
                        try {
                            LoLaDBBuffer.QueryResultItem item = dbBuffer.getNearestTelegram(config.getAddress(), (long) System.currentTimeMillis(), LoLaDBBuffer.NearestOptions.BEFORE);
                            if (item != null)
                                previousEvent = new LoLaDBEvent(item.time, item.data);
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                    }
                    // get interval info if we have to do the calculation
                    public void checkIntervalNow(LoLaDBInterval calcInterval) {
                        this.calcInterval = calcInterval;
                    }
                    // if we have calculation info and the previous event, do interpolation and store both
                    public void handleLiveData(long timestamp, byte[] data) {
                        if (calcInterval != null) {
                            if (previousEvent != null) {

                                // A telegram time older than 10 s, or more than 1 s in the future,
                                // is replaced by the current system time before interpolating.
                                if (timestamp < System.currentTimeMillis() - MAX_TIMESTAMP_DIFF || timestamp > System.currentTimeMillis() + 1000) {
                                    // plausibility check: reuse SystemTime.
                                    System.err.println("telegram timestamp does not match system timestamp (" + new Date(timestamp) + " vs. " + new Date() + ")");
                                    timestamp = System.currentTimeMillis();
                                }

                                // calculate
                                DataType dt = DataType.getDataType(config.getDatapointType());
                                double prevValue = dt.getDoubleValue(previousEvent.data, 1.0,
                                        0.0);
                                double value = dt.getDoubleValue(data, 1.0,
                                        0.0);
                                // Steps back from the boundary one interval at a time while the
                                // earlier point still lies after the previous telegram, so every
                                // grid point between the two telegrams gets filled. E.g. with a
                                // 15-minute interval, 20.0 at 10:05, boundary 10:30 and 23.0 at
                                // 10:35, ts steps back to 10:15. Then 21.0 is written at 10:15 and
                                // 22.5 at 10:30.
                                long ts = calcInterval.getMillis();
                                // stepback to first interval to store, using previousEvent
                                while (ts - config.getInterval() * ONE_MINUTE_IN_MILLIS > previousEvent.timestamp) {
                                    ts -= config.getInterval() * ONE_MINUTE_IN_MILLIS;
                                }
                                boolean needsToBeStored = false;
                                while (ts < timestamp) {
                                    double valueToStore;
                                    // Equal values skip the interpolation and are stored
                                    // unchanged.
                                    if (prevValue == value)
                                        valueToStore = prevValue;
                                    else
                                        valueToStore = getInterpolatedValue(
                                                previousEvent.timestamp, prevValue,
                                                timestamp, value, ts
                                        );
                                    // store
                                    int bits = Float.floatToRawIntBits((float)valueToStore);

                                    // Each point is stored as raw float bits through intToBytes
                                    // with store false; a single save follows the loop.
                                    addData(new LoLaDBInterval(ts), intToBytes(bits), false);
                                    ts += config.getInterval() * ONE_MINUTE_IN_MILLIS;
                                    needsToBeStored = true;
                                }
                                if (needsToBeStored)
                                    io.save(db);
                            }
                            // The boundary is consumed by this telegram even when there was no
                            // previous telegram, so that boundary gets no entry.
                            calcInterval = null;
                        }
                        // This telegram always becomes the left point of the next interpolation,
                        // using the possibly corrected timestamp.
                        previousEvent = new LoLaDBEvent(timestamp, data);
                    }
                    // calculate an interpolated value for a defined point between two given values on a trend line
                    public double getInterpolatedValue(long ts1, double val1, long ts2, double val2, long tsToCalc) {
                        // linear interpolation
                        return val1 + ((val2 - val1) / ((double)(ts2 - ts1) / 1000)) * ((double)(tsToCalc - ts1) / 1000);
                    }
                };
                break;

            // Time-weighted average over the interval: each value counts for the time until the
            // next telegram.
            case AverageValue:
                intervalHandler = new IntervalTypeHandler(true) {
                    // events need to be stored for all average values
                    private LinkedList<LoLaDBEvent> events = new LinkedList<>();
                    // on init, get previous interval data
                    public void init() {
                        // get previous interval
                        long queryTs = getPreviousInterval().getMillis();
                        // Seeds the last telegram before getPreviousInterval() plus all later
                        // buffered telegrams up to now, so after a restart the calculation still
                        // has the values of the running interval.
                        try {
                            // get latest event before interval to be used first,
                        LoLaDBBuffer.QueryResultItem item = dbBuffer.getNearestTelegram(config.getAddress(), queryTs, LoLaDBBuffer.NearestOptions.BEFORE);
                            if (item != null) {
                            events.add(new LoLaDBEvent(item.time, item.data));
                                queryTs = item.time;
                        }
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                        try {
                            // add all to fill the calc interval from the point in time when it started
                        for (LoLaDBBuffer.QueryResultItem item : dbBuffer.getTelegrams(
                                config.getAddress(),
                                queryTs,
                                    (long) System.currentTimeMillis()))
                                events.add(new LoLaDBEvent(item.time, item.data));
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                    }
                    // store events
                    public synchronized void handleLiveData(long timestamp, byte[] data) {
                        events.add(new LoLaDBEvent(timestamp, data));
                    }
                    // on checkpoint, calculate value for current interval
                    public synchronized void checkIntervalNow(LoLaDBInterval calcInterval) {

                        // nothing to be calculated, skip
                        if (events.isEmpty())
                            return;

                        // Swapping the list first makes telegrams that arrive during the
                        // calculation count for the next interval. The new list starts empty, so
                        // an interval without telegrams writes no entry.
                        LinkedList<LoLaDBEvent> events = this.events;
                        this.events = new LinkedList<>();
                        // init result
                        DataType dt = DataType.getDataType(config.getDatapointType());
                        // init start time with first ts in the interval
                        long startTs = calcInterval.getMillis() - config.getInterval() * ONE_MINUTE_IN_MILLIS;
                        // init value with first value in the interval
                        LoLaDBEvent firstEvent = events.getFirst();
                        // The first event's value holds from the interval start, even when that
                        // telegram is older. E.g. for 15 minutes ending 10:15, 20.0 from 10:00 and
                        // then 26.0 from 10:05 gives (20 × 300000 + 26 × 600000) / 900000 = 24.0.
                        double result = dt.getDoubleValue(firstEvent.data, 1.0,
                                0.0);
                        double total = 0.0;
                        for (int i = 1; i < events.size(); i++) {
                            // get next and set the new one for the next loop!
                            firstEvent = events.get(i);
                            // sum up value * duration the value was active
                            long diff = firstEvent.timestamp - startTs;
                            // A telegram before the interval start adds no time and does not
                            // replace the running value.
                            if (diff < 0) {
                                // looks like this event is older than the range we need... skip.
                                continue;
                            }
                            total += result * diff;
                            startTs = firstEvent.timestamp;
                            result = dt.getDoubleValue(firstEvent.data, 1.0,
                                    0.0);
                        }

                        // the last value is calculated as the last fragment after adding up all events in the interval
                        total += result * (calcInterval.getMillis() - startTs);
                        // divide result by intervalLength (config*60000ms)
                        result = total / (config.getInterval() * ONE_MINUTE_IN_MILLIS);
                        // store
                        int bits = Float.floatToRawIntBits((float)result);
                        // Stored as raw float bits, unlike Min/Max, which store the telegram
                        // bytes.
                        addData(calcInterval, intToBytes(bits), true);
                    }
                };
                break;

            case MinValue:
            case MaxValue: {
                // One handler serves both types; the comparison below picks by
                // config.getIntervalType().
                intervalHandler = new IntervalTypeHandler(true) {
                    // events need to be stored for all min/max values
                    private LinkedList<LoLaDBEvent> events = new LinkedList<>();
                    // on init, get previous interval data
                    public void init() {
                        // get previous interval
                        long queryTs = getPreviousInterval().getMillis();
                        // Same seeding from the buffer as AverageValue.
                        try {
                            // get latest event before interval to be used first,
                            LoLaDBBuffer.QueryResultItem item = dbBuffer.getNearestTelegram(config.getAddress(), queryTs, LoLaDBBuffer.NearestOptions.BEFORE);
                            if (item != null) {
                                events.add(new LoLaDBEvent(item.time, item.data));
                                queryTs = item.time;
                            }
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                        try {
                            // add all to fill the calc interval from the point in time when it started
                            for (LoLaDBBuffer.QueryResultItem item : dbBuffer.getTelegrams(
                                    config.getAddress(),
                                    queryTs,
                                    (long) System.currentTimeMillis()))
                                events.add(new LoLaDBEvent(item.time, item.data));
                        } catch (Exception e) {
                            System.out.println("intervalHandler type " + config.getIntervalType() + " init failed.");
                            e.printStackTrace();
                        }
                    }
                    // store events
                    public synchronized void handleLiveData(long timestamp, byte[] data) {
                        events.add(new LoLaDBEvent(timestamp, data));
                    }
                    // on checkpoint, calculate value for current interval
                    public synchronized void checkIntervalNow(LoLaDBInterval calcInterval) {

                        // nothing to be calculated, skip
                        if (events.isEmpty())
                            return;

                        // Same swap as AverageValue: telegrams arriving during the calculation go
                        // to the next interval, and an empty interval writes nothing.
                        LinkedList<LoLaDBEvent> events = this.events;
                        this.events = new LinkedList<>();

                        // init result
                        DataType dt = DataType.getDataType(config.getDatapointType());
                        // init result with first event in the interval
                        LoLaDBEvent result = events.getFirst();
                        double resultValue = dt.getDoubleValue(result.data, 1.0,
                                0.0);
                        // The winning telegram's own bytes are stored, not a float, and addData
                        // cuts them to 8 bytes.
                        LoLaDBConfig.IntervalType type = config.getIntervalType();
                        for (int i = 1; i < events.size(); i++) {
                            LoLaDBEvent e = events.get(i);
                            double value = dt.getDoubleValue(e.data, 1.0,
                                    0.0);
                            // The strict comparison keeps the earliest of several equal values.
                            if (type == LoLaDBConfig.IntervalType.MinValue)
                                if (value < resultValue) {
                                    result = e;
                                    resultValue = value;
                                }
                            if (type == LoLaDBConfig.IntervalType.MaxValue)
                                if (value > resultValue) {
                                    result = e;
                                    resultValue = value;
                                }
                        }
                        // store
                        addData(calcInterval, result.data, true);
                    }
                };
                break;
            }

        }

        // A failing init is only logged; the database stays usable with the handler's initial
        // state.
        if (intervalHandler != null) {
            // init handler if one is defined for the selected interval type
            try {
                intervalHandler.init();
            } catch (Exception e) {
                System.err.println("initiating interval handler failed: "+config.getIntervalType().toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Get interval for the current time.
     * @return Interval currently to be calculated.
     */
    public LoLaDBInterval getPreviousInterval() {
        // Start of the running interval, built from the current system time; Average and Min/Max
        // use it as the start point for seeding.
        long now = System.currentTimeMillis();
        if (config.getInterval() > 0) {
            now -= now % ONE_MINUTE_IN_MILLIS;
            now -= new LoLaDBInterval(now).getMinuteOfMonth() % config.getInterval() * ONE_MINUTE_IN_MILLIS;
        }
        return new LoLaDBInterval(now);
    }


    /**
     * Check and store data for current interval, if needed.
     */
    public void checkIntervalNow(LoLaDBInterval interval) {
        // Only one calculation runs at a time. A boundary that arrives while one is running is
        // skipped, not queued.
        if (queryThread != null) {
            System.out.println("Previous query thread still running...");
            return;
        }
        // Interval 0 means a real-time DB; LiveValue writes on every telegram and has nothing to
        // calculate.
        if (config.getInterval() == 0) {
            return;
        }

        // Fires only at boundaries, e.g. interval 15 fires at minutes 0, 15, 30 … of the month.
        // Every value in LoLaDBConfig.INTERVALS divides 1440, so boundaries line up with midnight.
        if (interval.getMinuteOfMonth() % config.getInterval() == 0) {

            if (dbBuffer == null) {
                System.err.println("Buffer DB is null! Unable to retrieve latest events!");
                return;
            }

            // Runs on its own thread so the caller is not blocked by buffer queries or file
            // writes.
            queryThread = new Thread("LoLaDBInterval"){
                @Override
                public void run() {
                    if (intervalHandler != null) {
                        try {
                            intervalHandler.checkIntervalNow(interval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared in finally so an exception in the handler does not block
                            // later boundaries.
                            queryThread = null;
                        }
              } else
                        System.err.println("No interval handler specified for " + config.getIntervalType());
                }
            };
            queryThread.start();
        }
    }


    /**
     * Get file handle for one database for a specific datapoint. Path based on IO class supplied on contruction.
     * @param year Year of database.
     * @param month Month of database.
     * @return File handle to database.
     */
    public File getFile(int year, int month) {
        return io.getFile(year, month);
    }


    /**
     * Selects db and creates one of not existent yet.
     * @param year Year of requested DB.
     * @param month Month of requested DB.
     */
    private void setActiveDB(int year, int month) {
        // if we do not have the requested DB active, load from disk, if not present yet, create DB.
        if (this.currentYear != year || this.currentMonth != month) {
            // fist check if we have an active DB and have to store it befor creating or loading another DB
            if (this.currentYear != 0 || this.currentMonth != 0) {
                // Year and month 0 mean no DB is loaded yet, so the first call has nothing to
                // save.
                io.save(db);
            }

            // remember current db timestamp
            this.currentYear = year;
            this.currentMonth = month;

            // try to load active DB
            db = io.load(year, month);

            if (db != null) {
                // A stored DB whose length differs from dbSize, e.g. after an interval change,
                // gets a zeroed array of the new size. Its previous entries are not kept in
                // memory.
                if (db.getData() == null || db.getData().length != dbSize) {
                    System.err.println("database does not have correct length or is null... initiating with new length "
                            + dbSize);
                    // create new database array to prevent outOfBounds exceptions
                    db.setData(new byte[dbSize]);
                }
            } else {
                // creating new database
                db = new LoLaDatabase();

                // The meta info and removeBefore take the month 1-based (month + 1), io.load takes
                // it as passed.
                db.setMeta(new LoLaDatabase.LoLaDBMetaInfo(year, (month + 1)));

                db.setData(new byte[dbSize]);
            }

            // cleanup old databases
            io.removeBefore(year - HISTORY_RANGE_YEARS, month + 1);
        }
    }


    /**
     * This method adds LiveData to the real time database. For every live call,
     * a timestamp (4 bytes seconds since 01-01-1970) and the supplied event data (8 bytes) is added to the database.
     * Entries are appended at the current byte array pointer.
     * If the database is full, new events will not be added.
     */
    private synchronized void addLiveData(LoLaDBInterval calcInterval, byte[] data, boolean store) {

        // A full DB drops the entry and skips the meta update and the save.
        try {
            addData(calcInterval, data);
        } catch (IOException e) {
            dbFullErrorCount++;
            // Logs the 1st, 51st, 101st … failure; the counter is shared with addData and never
            // reset.
            if (dbFullErrorCount % 50 == 1)
                // if database is full, log only every nth error!
                System.err.println(e.getMessage() + " (" + dbFullErrorCount + ")");
            // stop handling
            return;
        }

        // set meta data
        db.getMeta().firstWrittenInterval = -1;
        // Real-time DBs have no interval index, so both interval fields are set to -1; only the
        // millis fields track the first and last entry.
        db.getMeta().lastWrittenInterval = -1;
        // store the first event info
        if (db.getMeta().firstWrittenMillis == -1)
            db.getMeta().firstWrittenMillis = calcInterval.getMillis();
        // and the latest event info
        db.getMeta().lastWrittenMillis = calcInterval.getMillis();

        if (store)
            // and store db info
            io.save(db);
    }


    /**
     * Interval-DB write that also keeps the first and last written slot index in the meta info. It
     * divides by config.getInterval(), so it is only for intervals above 0.
     */
    private synchronized void addData(LoLaDBInterval calcInterval, byte[] data, boolean store) {
        try {
            addData(calcInterval, data);
        } catch (IOException e) {
            dbFullErrorCount++;
            if (dbFullErrorCount % 50 == 1) {
                // if database is full, log only every nth error!
                System.err.println(e.getMessage() + " (" + dbFullErrorCount + ")");
            }
            // stop handling
            return;
        }

        // set meta data
        if (db.getMeta().firstWrittenInterval == -1)
            db.getMeta().firstWrittenInterval = calcInterval.getMinuteOfMonth() / config.getInterval();
        // Slot index is minute of month / interval, e.g. minute 1455 at 15 minutes is slot 97.
        db.getMeta().lastWrittenInterval = calcInterval.getMinuteOfMonth() / config.getInterval();
        // store the first event info
        if (db.getMeta().firstWrittenMillis == -1)
            db.getMeta().firstWrittenMillis = calcInterval.getMillis();
        // and the latest event info
        db.getMeta().lastWrittenMillis = calcInterval.getMillis();

        if (store)
            // and store db info
            io.save(db);
    }


    /**
     * Writes one 12-byte entry: a 4-byte big-endian count of Unix seconds, then up to 8 data
     * bytes. The synchronization also covers the DB switch in setActiveDB.
     */
    private synchronized void addData(LoLaDBInterval calcInterval, byte[] data) throws IOException {

        // set correct database
        setActiveDB(calcInterval.getYear(), calcInterval.getMonth());

        // get start position to modify data array - depends on fixedInterval...
        int pos;
        // Real-time entries are appended and the DB is full after 4464 entries. Interval entries
        // go to a fixed slot, so writing the same interval again overwrites it, e.g. slot 97
        // starts at byte 97 × 12 = 1164. When there is no room, an IOException is thrown and
        // nothing is written.
        if (!fixedInterval) {
            // ...realtime db has a pointer to the next position to write
            pos = db.getMeta().byteArrayPointer;
        } else {
            // ...interval db we can jump to an exact minute calculation based on interval amount
            pos = calcInterval.getMinuteOfMonth() / config.getInterval() * LoLaDB.DB_ENTRY_BYTE_LENGTH;
        }

        // check if we do have room for one more entry
        if (pos + LoLaDB.DB_ENTRY_BYTE_LENGTH > db.getData().length)
            // if database is full, stop handling!
            throw new IOException("database is full, we can not add more events!");

        // add timestamp as seconds since 01-01-1970 (rounded down)
        int timestamp = (int)Math.floor((double)calcInterval.getMillis() / 1000);
        db.getData()[pos++] = (byte)(timestamp >> 24);
        db.getData()[pos++] = (byte)((timestamp >> 16) & 0xFF);
        db.getData()[pos++] = (byte)((timestamp >> 8) & 0xFF);
        // Data shorter than 8 bytes leaves the rest of the slot as it was; longer data is cut at 8
        // bytes.
        db.getData()[pos++] = (byte)(timestamp & 0xFF);

        // copy data into db array
        System.arraycopy(data, 0, db.getData(), pos, Math.min(data.length, DB_DATA_LENGTH));

        // move the pointer behind the written entry
        db.getMeta().byteArrayPointer = pos += DB_DATA_LENGTH;
    }


    /**
     * Every handler built in initIntervalHandler passes true.
     */
    public boolean needsLiveData() {
        return intervalHandler.needsLiveData;
    }


    /**
     * Called on the caller's thread, while checkIntervalNow runs on the query thread; both touch
     * the handler's state.
     */
    public void handleLiveData(long timestamp, byte[] data) {
        intervalHandler.handleLiveData(timestamp, data);
    }


    /**
     * Get information about this datapoint's database.
     * @return getInfo actual Map with information.
     */
    public Map<String, Object> getInfo() {
        // A new map is built on each call; the archive list comes from io.listArchives().
        Map<String, Object> result = new HashMap<>();
        result.put("config", config);
        result.put("archives", io.listArchives());
        return result;
    }


    /**
     * Big-endian int in bytes 0–3 with bytes 4–7 zero, matching the 8-byte data slot. E.g. 1.5f
     * has bits 0x3FC00000, giving 3F C0 00 00 00 00 00 00.
     */
    private static byte[] intToBytes(int data) {
        // transform int data to byte array.
        int len = 4;
        byte[] result = new byte[DB_DATA_LENGTH];
        for (int i = len - 1; i >= 0; i--) {
            result[i] = (byte) (data & 0xFF);
            data >>= 8;
        }
        for (int i = result.length - 1; i >= len; i--) {
            result[i] = 0;
        }
        return result;
    }


    /**
     * Per-type hooks: init runs once during construction, handleLiveData runs per telegram, and
     * checkIntervalNow runs at each boundary on the query thread. The defaults do nothing.
     */
    abstract static class IntervalTypeHandler {

        boolean needsLiveData;

        protected IntervalTypeHandler(boolean needsLiveData) {
            this.needsLiveData = needsLiveData;
        }

        public void init() {}

        public void handleLiveData(long timestamp, byte[] data) {}

        public void checkIntervalNow(LoLaDBInterval calcInterval) {}

    }



    /**
     * A telegram with its time in epoch milliseconds; the data array is kept as passed, not
     * copied.
     */
    public static class LoLaDBEvent {
        long timestamp;
        byte[] data;
        public LoLaDBEvent(long timestamp, byte[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }


}
