/*
 * Installs an AppletStub on the given applet that answers parameter and base-URL queries from the
 * values passed in and supplies one AppletContext per stub. The context's getImage has two paths
 * chosen by the version argument: versions older than 0.4.0 load through URL.getContent and keep a
 * per-context cache keyed by URI, while later ones decode with ImageIO, first redirecting URLs
 * under the code base to the applet's own class loader. showDocument ends the program for
 * close-page URLs and hands any other URL to the system browser. Most other context methods only
 * log and return null or do nothing.
 */
package de.pelravan.starter.utils;

import de.pelravan.globals.Version;
import de.pelravan.starter.BtStarter;
import de.evbelor.utils.BrowserLauncher;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class AppletStubFactory {

    public static void setAppletStub(Applet applet, HashMap<String, String> params, URL documentBase, URL codeBase, String version) {

        applet.setStub(new AppletStub() {
            // Created once per stub, so getAppletContext always hands back the same context and
            // every getImage call shares one cache.
            final AppletContext ctx = new AppletContext() {
                // Keyed by URI rather than URL because URL.equals and hashCode may resolve host
                // names, while URI compares its text form.
                final HashMap<URI, Object> imageCache = new HashMap<>();
                @Override
                public AudioClip getAudioClip(URL url) {
                    System.err.println("===================== Missing implementation \"AppletContext.getAudioClip(URL)\"");
                    return null;
                }

                @Override
                public Image getImage(final URL arg0) {
                    // The version given to setAppletStub fixes which loading path every call of
                    // this context takes.
                    if (Version.isOlderThan(version, "0.4.0")) {
                        Object content;
                        Object ct = null;
                        try {
                            // A URISyntaxException is only printed: ct stays null, the load goes
                            // on, and the toURI call in put throws again, so the generic catch
                            // below turns it into a null result.
                            ct = imageCache.get(arg0.toURI());
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                        if (ct != null)
                            return (Image) ct;

                        try {
                            // The content handler is expected to yield either an Image or an
                            // ImageProducer; any other type fails the cast below and ends in null.
                            content = arg0.getContent();
                            if (content == null) {
                                return null;
                            } else if (content instanceof Image) {
                                imageCache.put(arg0.toURI(),content);
                                return (Image) content;
                            } else {
                                // The producer becomes an Image through the applet, and caching it
                                // means a repeated URI skips both the fetch and the conversion.
                                Image im = applet.createImage((ImageProducer) content);
                                imageCache.put(arg0.toURI(),im);
                                return im;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        URL url = arg0;

                        // resolve images below the code base from the applet's class path
                        if (arg0.getFile().startsWith(getCodeBase().getFile())) {
                            String relativePath = arg0.getFile().substring(getCodeBase().getFile().length() + 1);
                            // getResource gives null when the path is not on the class path, which
                            // the null check below returns as is.
                            url = applet.getClass().getClassLoader().getResource(relativePath);
                        }

                        try {
                            if (url == null) {
                                return null;
                            }
                            // No caching on this path: every call reads and decodes the image
                            // again.
                            return ImageIO.read(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after any exception caught on either path.
                    return null;
                }


                // Like the other logging-only methods, this returns null rather than an empty
                // value, so callers must cope with null.
                @Override
                public Applet getApplet(String name) {
                    System.err.println("===================== Missing implementation \"AppletContext.getApplet(" + name + ")\"");
                    return null;
                }

                @Override
                public Enumeration<Applet> getApplets() {
                    System.err.println("===================== Missing implementation \"AppletContext.getApplets()\"");
                    return null;
                }

                @Override
                public void showDocument(URL arg0) {
                    // Any of the three close markers ends the program and returns, so no browser
                    // opens; if exitProgram throws, System.exit(0) stops the JVM instead.
                    if (arg0.toString().contains("bmxJava2close.html")) {
                        try {
                            BtStarter.getInstance().exitProgram();
                        } catch (Exception e) {
                            System.exit(0);
                        }
                        return;
                    }
                    if (arg0.toString().contains("closeAppletWindow")) {
                        try {
                            BtStarter.getInstance().exitProgram();
                        } catch (Exception e) {
                            System.exit(0);
                        }
                        return;
                    }
                    if (arg0.toString().contains("bmxJava/close.html")) {
                        try {
                            BtStarter.getInstance().exitProgram();
                        } catch (Exception e) {
                            System.exit(0);
                        }
                        return;
                    }

                    System.out.println("SHOWING DOCUMENT: " + arg0);

                    try {
                        // Failures to open the browser are only printed; the caller gets no
                        // signal.
                        BrowserLauncher.openURL(arg0.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showDocument(URL arg0, String arg1) {
                    // The target frame is ignored; every window name is handled exactly like the
                    // one-argument form.
                    showDocument(arg0);
                }

                @Override
                public void showStatus(String arg0) {
                    System.err.println("===================== Missing implementation \"AppletContext.showStatus()\"");

                }

                @Override
                public void setStream(String arg0, InputStream arg1) throws IOException {
                    System.out.println("===================== Missing Implementation: \"AppletContext.setStream(" + arg0 + ")\"");

                }

                @Override
                public InputStream getStream(String arg0) {
                    System.err.println("===================== Missing implementation \"AppletContext.getStream(" + arg0 + ")\"");
                    return null;
                }

                @Override
                public Iterator<String> getStreamKeys() {
                    System.out.println("===================== Missing Implementation: \"AppletContext.getStreamKeys()\"");
                    return null;
                }

            };

            @Override
            public boolean isActive() {

                // Reports inactive at all times, whatever state the applet is in.
                return false;
            }

            @Override
            public URL getDocumentBase() {
                System.out.println("returning DocumentBase: " + documentBase);
                return documentBase;
            }

            @Override
            public URL getCodeBase() {
                System.out.println("returning CodeBase: " + codeBase);
                return codeBase;
            }

            @Override
            public String getParameter(String key) {
                // HashMap lookup, so a key missing from params yields null.
                System.out.println("AppletStub.getParameter(" + key + "): " + params.get(key));

                return params.get(key);
            }

            @Override
            public AppletContext getAppletContext() {

                return ctx;
            }

            @Override
            public void appletResize(int width, int height) {

            }

        });
    }
}
