/*
 * Starts each applet in its own child JVM and tracks those processes so that one serial number and
 * applet path can run only once at a time. launchApplet writes the device, the loader parameters
 * and optional credentials into owner-only JSON files in the starter's temp directory, then builds
 * a java command that passes those file paths to the applet launcher class. Each started process
 * is wrapped in an InheritAppletIO, which is put into the shared runningProcesses list and handed
 * to a static cached pool that echoes the process output. Each wrapper removes itself from the
 * list when its process exits or its output ends, and destroyAllAppletProcesses kills whatever is
 * still listed.
 */
package de.pelravan.starter.applets;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelravan.starter.BtAppletLauncher;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.os.SupportedOperatingSystem;
import de.pelravan.starter.versions.ProductLoader;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppletLaunchHandler {
    /**
     * Static and shared by every instance; each launched applet holds one pool thread while its
     * output is being read.
     */
    private static final ExecutorService es;
    private static final ObjectMapper mapper;
    private static volatile AppletLaunchHandler INSTANCE;
    private final String classpath;
    private final String javaExecCmd;
    /**
     * Synchronized list read by isAppletRunning and destroyAllAppletProcesses, and changed by the
     * reader and waiter threads of each InheritAppletIO.
     */
    private final List<InheritAppletIO> runningProcesses;
    private final boolean isMacOS;
    /**
     * Set once the processes are killed and the pool is shut down, so that a second destroy call
     * does nothing.
     */
    private boolean destroyed;

    public AppletLaunchHandler() {
        this.runningProcesses = Collections.synchronizedList(new ArrayList<>());
        System.getProperty("os.name");
        // Worked out once here; nothing else in this class reads it.
        isMacOS = SupportedOperatingSystem.currentlyDetected(SupportedOperatingSystem.MAC_OS);
        Optional<SupportedOperatingSystem> opt = Optional.ofNullable(SupportedOperatingSystem.DETECTED);
        if (opt.isPresent()) {
            final SupportedOperatingSystem supportedOperatingSystem = opt.get();
            switch (supportedOperatingSystem) {
                case MAC_OS: {
                    // Set before any ProcessBuilder.start in this class, so every child JVM
                    // started here on macOS uses the FORK launch mechanism.
                    System.setProperty("jdk.lang.Process.launchMechanism", "FORK");
                    break;
                }
                default:
                    break;
            }
        }
        this.classpath = ((System.getProperty("java.class.path").isEmpty()) ? (System.getProperty("user.dir", ".") + "/*") : System.getProperty("java.class.path"));
        this.javaExecCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    public static AppletLaunchHandler getInstance() {
        if (AppletLaunchHandler.INSTANCE == null) {
            AppletLaunchHandler.INSTANCE = new AppletLaunchHandler();
        }
        return AppletLaunchHandler.INSTANCE;
    }

    /**
     * Returns false without starting anything when the same serial and applet path are already
     * running. Otherwise it writes the temp files, starts the child JVM and returns true. username
     * must not be null, because isEmpty is called on it.
     */
    public synchronized boolean launchApplet(final Device dev, final String appletPath, final ProductLoader productLoader, final String appletName, final String username, final char[] password, final HashMap<String, String> customProps) throws Exception {
        if (this.isAppletRunning(dev.getSernr(), appletPath)) {
            return false;
        }
        // The temp file names hold only the serial number, so relaunching a device reuses them. An
        // old file is deleted first because createOwnerOnlyFile fails when the file already
        // exists.
        final File devFile = Paths.get(BtStarter.getTempDir().getPath(), "TMPDEVJSON_" + dev.getSernr()).toFile();
        if (devFile.exists()) {
            Files.delete(devFile.toPath());
        }
        createOwnerOnlyFile(devFile.toPath());
        AppletLaunchHandler.mapper.writeValue(devFile, dev);
        final File loaderFile = Paths.get(BtStarter.getTempDir().getPath(), "TMPLOADERPARAMSJSON_" + dev.getSernr()).toFile();
        if (loaderFile.exists()) {
            Files.delete(loaderFile.toPath());
        }
        createOwnerOnlyFile(loaderFile.toPath());
        AppletLaunchHandler.mapper.writeValue(loaderFile, productLoader.getParams());
        File loaderCredsFile = null;
        // The credentials file is written only when both a user name and a password are given.
        // When it is missing, no credentials argument reaches the child.
        if (!username.isEmpty() && password != null) {
            loaderCredsFile = Paths.get(BtStarter.getTempDir().getPath(), "TMPLOADERCREDSJSON_" + dev.getSernr()).toFile();
            if (loaderCredsFile.exists()) {
                Files.delete(loaderCredsFile.toPath());
            }
            createOwnerOnlyFile(loaderCredsFile.toPath());
            final HashMap<String, String> loaderCreds = new HashMap<String, String>();
            loaderCreds.put("user", username);
            loaderCreds.put("password", new String(password));
            AppletLaunchHandler.mapper.writeValue(loaderCredsFile, loaderCreds);
        }
        final ProcessBuilder pb = new ProcessBuilder(this.getCommand(devFile.getAbsolutePath(), loaderFile.getAbsolutePath(), (loaderCredsFile != null) ? loaderCredsFile.getAbsolutePath() : null, appletPath, productLoader.getClass().getName(), appletName, customProps));
        // Merges stderr into stdout, so the single reader in InheritAppletIO sees the whole output
        // and neither pipe is left unread.
        pb.redirectErrorStream(true);
        final StringBuilder sb = new StringBuilder();
        for (final String s : pb.command()) {
            sb.append(s);
            sb.append(" ");
        }
        System.out.println("Launching applet: " + appletName);
        // The process enters runningProcesses at this call, before the pool runs the reader task.
        final InheritAppletIO ioa = new InheritAppletIO(dev, appletPath, appletName, pb.start());
        ioa.registerAppletProcess(ioa);
        es.execute(ioa);
        // The device is stored after a successful start, with the flag set from whether it is a
        // virtual device.
        StarterPreferences.getInstance().getRememberedDevicePool().addDevice(dev, !dev.isVirtualDevice());
        return true;
    }

    /**
     * The arguments come in a fixed order: java, platform options, -D properties, -cp, the
     * launcher class, then the device, loader parameters, applet path and loader class. The
     * credentials path comes last and only when one exists, so the first four positional arguments
     * never move. appletName is used only for the dock name.
     */
    private String[] getCommand(final String devData, final String loaderParams, final String loaderCreds, final String appletPath, final String loaderClassName, final String appletName, final HashMap<String, String> customProps) {
        final ArrayList<String> cmd = new ArrayList<String>();
        cmd.add(this.javaExecCmd);
        Optional.ofNullable(SupportedOperatingSystem.DETECTED).ifPresent(os -> {
            switch (os) {
                case MAC_OS: {
                    // The icon is looked up in a Resources folder next to the working directory,
                    // and the option is added only if the file exists.
                    final Path p = Paths.get(System.getProperty("user.dir")).getParent().resolve("Resources").resolve("icon_128x128.png").toAbsolutePath();
                    if (new File(p.toString()).exists()) {
                        cmd.add("-Xdock:icon=" + p);
                    }
                    cmd.add("-Xdock:name=" + appletName);
                    break;
                }
                case WINDOWS: {
                    if (isLaunchingEditor(appletPath) && StarterPreferences.getInstance().getSettings().useWinCustomMemoryAlloc()) {
                        System.out.println("User prefers custom memory allocation for applets.");
                        final Optional<Long> totalMemory = getTotalAvailableMemoryMB();
                        if (totalMemory.isPresent()) {
                            final long availableMemMB = totalMemory.get();
                            System.out.println("Determined available memory: " + availableMemMB + "MB");
                            // One sixteenth of physical memory, but at least 256 MB. For example,
                            // 16384 MB gives -Xms1024m, while 2048 MB gives 128 and is raised to
                            // -Xms256m.
                            final long preAllocMB = Math.max(256L, Math.floorDiv(availableMemMB, 16L));
                            System.out.println("Setting initial JVM heap size: " + preAllocMB + "MB");
                            cmd.add("-Xms" + preAllocMB + "m");
                            break;
                        }
                        System.out.println("Unable to determine total physical memory. Applet will use default JVM heap size.");
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
        });
        cmd.add("-Djava.net.preferIPv4Stack=true");
        if (customProps != null) {
            // Each caller-supplied entry becomes a system property of the child. For example, "a"
            // mapped to "b" becomes -Da=b.
            customProps.forEach((n, v) -> cmd.add("-D" + n + "=" + v));
        }
        cmd.add("-cp");
        cmd.add(this.classpath);
        cmd.add(BtAppletLauncher.class.getName());
        cmd.add(devData);
        cmd.add(loaderParams);
        cmd.add(appletPath);
        cmd.add(loaderClassName);
        if (loaderCreds != null) {
            cmd.add(loaderCreds);
        }
        return cmd.toArray(new String[cmd.size()]);
    }

    /**
     * On POSIX file systems the file is created with rw------- in the same call, so it never
     * exists with wider rights. Elsewhere it is created first and its rights are narrowed
     * afterwards.
     */
    private static void createOwnerOnlyFile(final Path path) throws IOException {
        if (path.getFileSystem().supportedFileAttributeViews().contains("posix")) {
            Files.createFile(path, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            return;
        }
        Files.createFile(path);
        final File f = path.toFile();
        // Clearing read and write for everyone comes before granting them to the owner; the other
        // order would take the owner's rights away again.
        f.setReadable(false, false);
        f.setWritable(false, false);
        f.setReadable(true, true);
        f.setWritable(true, true);
    }

    private boolean isAppletRunning(final String sn, final String path) {
        // Iterating a synchronizedList needs the lock on the list itself, or a concurrent add or
        // remove could break the loop.
        synchronized (this.runningProcesses) {
            for (final InheritAppletIO ioa : this.runningProcesses) {
                if (ioa != null && ioa.check(sn, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the physical memory in whole megabytes, or empty when the platform bean does not
     * expose it or any error is thrown.
     */
    private static Optional<Long> getTotalAvailableMemoryMB() {
        try {
            final OperatingSystemMXBean systemInfo = ManagementFactory.getOperatingSystemMXBean();
            if (systemInfo instanceof com.sun.management.OperatingSystemMXBean) {
                final com.sun.management.OperatingSystemMXBean operatingSystemMXBean = (com.sun.management.OperatingSystemMXBean) systemInfo;
                final long totalPhysicalMemory = operatingSystemMXBean.getTotalPhysicalMemorySize();
                // Divides by 1048576 bytes per MB and rounds down. For example, 17179869184 bytes
                // gives 16384 MB.
                final long totalMemoryMB = Math.floorDiv(totalPhysicalMemory, 1048576L);
                System.out.println("Total Memory: " + totalMemoryMB + " MB");
                return Optional.of(Math.max(0L, totalMemoryMB));
            }
            System.out.println("OperatingSystemMXBean is not of supported type; Expected " + com.sun.management.OperatingSystemMXBean.class.getName() + ", got " + systemInfo.getClass().getName());
        } catch (NoClassDefFoundError e) {
            System.out.println("NoClassDefFoundError, unable to determine total physical memory: " + e.getMessage());
        } catch (Throwable t) {
            System.out.println("Unable to access total physical memory: " + t.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Counts the pool threads busy with output-reading tasks. This is the number of applets whose
     * output has not yet ended, not the size of runningProcesses.
     */
    public int activeAppletsCount() {
        if (AppletLaunchHandler.es instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) AppletLaunchHandler.es).getActiveCount();
        }
        return 0;
    }

    /**
     * Not synchronized with launchApplet, and it runs its work only once.
     */
    public void destroyAllAppletProcesses() throws InterruptedException {
        if (this.destroyed) {
            return;
        }
        synchronized (this.runningProcesses) {
            for (final InheritAppletIO ioa : this.runningProcesses) {
                if (ioa != null) {
                    ioa.killProcess();
                }
            }
        }
        // The pool is static, so after this it rejects new tasks, and a later launchApplet throws
        // at es.execute. At most five seconds are spent waiting for the readers to finish.
        AppletLaunchHandler.es.shutdown();
        AppletLaunchHandler.es.awaitTermination(5L, TimeUnit.SECONDS);
        this.destroyed = true;
    }

    /**
     * Only these paths count as the editor, and the Windows heap option is applied only to them.
     */
    private static boolean isLaunchingEditor(final String appletPath) {
        return "/bmxJava2/s_edit.php".equals(appletPath) || "/bmxJava2/edit.php".equals(appletPath) || "/bmxJava2/edit.php".equals(appletPath);
    }

    static {
        es = Executors.newCachedThreadPool();
        mapper = new ObjectMapper();
    }

    /**
     * Holds one child process together with the serial number and applet path it was started for.
     */
    private class InheritAppletIO implements Runnable {
        private final String devSerNr;
        private final String devName;
        private final String htmlPath;
        private final Process process;
        private final String logPrefix;

        public InheritAppletIO(final Device dev, final String htmlPath, final String appletName, final Process p) {
            this.devSerNr = dev.getSernr();
            this.devName = dev.getName();
            this.htmlPath = htmlPath;
            this.process = p;
            // For example, applet "Edit", device "Lab" and serial "42" give the prefix
            // "#[Edit(Lab/42)]".
            this.logPrefix = "#[" + appletName + "(" + this.devName + "/" + this.devSerNr + ")]";
            // A separate waiter thread takes the wrapper out of the list as soon as the process
            // exits, even if the pool never reads its output.
            new Thread(() -> {
                try {
                    this.process.waitFor();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                } finally {
                    try {
                        this.deRegisterAppletProcess(this);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }, "waitFor-" + this.logPrefix).start();
        }

        @Override
        public void run() {
            // Renames the pool thread so that its stack traces carry the applet prefix.
            Thread.currentThread().setName(this.logPrefix);
            // Does nothing when launchApplet has already registered this wrapper.
            this.registerAppletProcess(this);
            try (final Scanner s = new Scanner(this.process.getInputStream(), StandardCharsets.UTF_8.name())) {
                String nextMessage = "";
                while (s.hasNextLine()) {
                    nextMessage = s.nextLine();
                    System.out.println(this.logPrefix + ": " + nextMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after end of stream or a read error. The waiter thread may already have removed
            // this wrapper, in which case this call returns early.
            this.deRegisterAppletProcess(this);
        }

        /**
         * Two launches count as the same only when both the serial number and the applet path
         * match exactly.
         */
        public boolean check(final String serNr, final String path) {
            return this.devSerNr.equals(serNr) && this.htmlPath.equals(path);
        }

        /**
         * The contains check makes a second call do nothing, so only the first of the reader and
         * waiter threads logs the removal and destroys the process.
         */
        private void deRegisterAppletProcess(final InheritAppletIO ioa) {
            if (!AppletLaunchHandler.this.runningProcesses.contains(ioa)) {
                return;
            }
            AppletLaunchHandler.this.runningProcesses.remove(ioa);
            System.out.println("Deregistered process for applet " + ioa.getHtmlPath() + " of device " + ioa.getDevName() + ".");
            this.killProcess();
        }

        /**
         * The contains check stops launchApplet and run from adding the same wrapper twice.
         */
        private void registerAppletProcess(final InheritAppletIO ioa) {
            if (AppletLaunchHandler.this.runningProcesses.contains(ioa)) {
                return;
            }
            AppletLaunchHandler.this.runningProcesses.add(ioa);
            System.out.println("Registered process for applet " + ioa.getHtmlPath() + " of device " + ioa.getDevName() + ".");
        }

        public void killProcess() {
            this.process.destroy();
        }

        public String getDevName() {
            return this.devName;
        }

        public String getHtmlPath() {
            return this.htmlPath;
        }
    }
}
