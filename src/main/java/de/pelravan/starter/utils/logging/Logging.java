/*
 * Sets up file logging: initLogging creates a "cached" folder in the starter's temp directory,
 * prunes older log files, then points both System.out and System.err at a new timestamped file
 * while still echoing everything to the original standard output. The folder lives in a static
 * field that only initLogging sets, so getLogFiles run before it fails on a null folder. Log files
 * are found by name pattern and ordered newest first.
 */
package de.pelravan.starter.utils.logging;

import de.pelravan.starter.BtStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Logging {

    public  static final int MAX_LOG_FILES  = 5;
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("ddMMyyyyHHmmss");
    private static final String LOG_FILE_PATTERN = "starter-(\\d{14})\\.log";

   	private static File LOG_FOLDER;

    public static void initLogging() {
    	LOG_FOLDER = new File(BtStarter.getTempDir(), "cached");
    	LOG_FOLDER.mkdirs();
        logRotate();
        final File logFile  = new File(LOG_FOLDER, "starter-" + LOG_DATE_FORMAT.format(new Date()) + ".log");
        replaceSystemOut(logFile);
        System.out.println("started logging at " + new Date());
        System.out.println("-----");
    }

    private static void logRotate() {
        final File[] logFiles = getSortedLogFiles();
        //delete all out of count
        for(int i = logFiles.length-1; i > MAX_LOG_FILES-2; i--) {
            try {
                Files.delete(logFiles[i].toPath());
            } catch (IOException e) {
                // A failed delete aborts initLogging before the output streams are redirected.
                throw new RuntimeException(e);
            }
        }
    }

    private static void replaceSystemOut(File logFile) {
        final PrintStream origOut = System.out;
        try {
            // Only the two array write methods copy to the original stream, and the file gets the
            // bytes first.
            final FileOutputStream o = new FileOutputStream(logFile) {
                @Override
                public void write(byte[] bytes) throws IOException {
                    super.write(bytes);
                    origOut.write(bytes);
                }

                @Override
                public void write(byte[] bytes, int off, int len) throws IOException {
                    super.write(bytes, off, len);
                    origOut.write(bytes, off, len);
                }
            };
            PrintStream ps = new PrintStream(o);
            // Standard error shares the same tee, so error output reaches the original standard
            // output, not the original error stream.
            System.setErr(ps);
            System.setOut(ps);
        } catch (FileNotFoundException e) {
            // If the file can't be opened, the original streams stay in place.
            e.printStackTrace();
        }
    }

    public static LogFile[] getLogFiles() {
        final File[] logFiles= getSortedLogFiles();
        LogFile[] ret = new LogFile[logFiles.length];
        for(int i = 0; i<logFiles.length; i++) {
            try {
                // A file that LogFile rejects leaves a null slot in the returned array.
                ret[i] = new LogFile(logFiles[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static File[] getSortedLogFiles(){
        final File[] files = LOG_FOLDER.listFiles(file -> !file.isDirectory() && file.getName().matches(LOG_FILE_PATTERN));
        if(files == null) {
            // listFiles gives null when the folder is missing or unreadable.
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparing(Logging::getSortableStamp).reversed());
        return files;
    }

    /** The ddMMyyyyHHmmss stamp of a log file's name as yyyyMMddHHmmss, which sorts by time */
    private static String getSortableStamp(File file) {
        // The name's only digits are the 14 of the stamp, so characters 4 to 8 are the year, 2 to
        // 4 the month, 0 to 2 the day and the rest the time.
        final String stamp = file.getName().replaceAll("\\D", "");
        return stamp.substring(4, 8) + stamp.substring(2, 4) + stamp.substring(0, 2) + stamp.substring(8);
    }
}
