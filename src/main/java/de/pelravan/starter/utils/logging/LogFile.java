package de.pelravan.starter.utils.logging;

import java.io.File;
import java.util.Date;

/**
 * A log file of the starter and the time in its name.
 */
public class LogFile {

    private final File file;
    private final Date time;

    /**
     * @throws Exception when the name carries no stamp in {@link Logging#LOG_DATE_FORMAT}
     */
    public LogFile(File file) throws Exception {
        this.file = file;
        this.time = Logging.LOG_DATE_FORMAT.parse(file.getName().replaceAll("\\D", ""));
    }

    public Date getTime() {
        return time;
    }

    public File getFile() {
        return file;
    }
}
