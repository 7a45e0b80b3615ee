/*
 * Starts a window that loads one product applet. main reads a device JSON, an optional parameter
 * JSON, an HTML path, a loader class name and optional credentials into static fields, deleting
 * each file it reads, and only then constructs the frame, which depends on those fields. The
 * constructor stacks a launch panel, a darkening mask and a modal dialog in a layered pane, picks
 * a ProductLoader by class name, wipes the password and shows the applet load card. showDialog and
 * hideDialog add and remove the mask and dialog layers, and getInstance hands the frame to other
 * code.
 */
package de.pelravan.starter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelravan.starter.applets.AppletLaunchPanel;
import de.pelravan.starter.applets.AppletLoadPanel;
import de.pelravan.starter.gui.Modal;
import de.pelravan.starter.gui.panels.params.AppletLoadPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.PasswordUtils;
import de.pelravan.starter.versions.CVMLoader;
import de.pelravan.starter.versions.EvbeLor21Loader;
import de.pelravan.starter.versions.EvbeLor2Loader;
import de.pelravan.starter.versions.EvbeLor3Loader;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class BtAppletLauncher extends JFrame {

    /**
     * Message texts for the default locale, used here for the window title.
     */
    final public static ResourceBundle res = ResourceBundle.getBundle("de/pelravan/starter/language/Messages", Locale.getDefault());

    /**
     * Layer 1 holds the launch panel; layers 2 and 3 hold the mask and the dialog only while a
     * dialog is shown.
     */
    private final JLayeredPane layered;

    private final JPanel mask;
    private final Modal dialog;

    /**
     * Set by main before the constructor runs; the constructor reads all of them.
     */
    private static Device dev;
    private static HashMap<String, String> loaderParams;
    private static String htmlPath;
    private static String loaderClassName;
    private static String user;
    /**
     * Kept as a char array so it can be wiped with PasswordUtils.clear; null when no credentials
     * file was given or it has no password.
     */
    private static char[] pw;

    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Last frame built, returned by getInstance.
     */
    private static BtAppletLauncher INSTANCE;

    public BtAppletLauncher() {
        super(res.getString("starter.window_title"));

        final URL icon_url = getClass().getClassLoader().getResource("de/pelravan/starter/gfx/icon_128x128.png");

        // Create a new trust manager that trust all certificates
        if (true) {
            TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
            };
            // Activate the new trust manager
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, trustAllCerts, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                // Hostname verification is disabled as well.
                HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                System.err.println("Could not configure ssl context/connection");
                e.printStackTrace();
            }
        }

        setIconImage(Toolkit.getDefaultToolkit().createImage(icon_url));

        // Published before the panels and the loader are built.
        INSTANCE = this;
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final Container contentPane = getContentPane();

        layered = new JLayeredPane();

        final AppletLaunchPanel panel = new AppletLaunchPanel();

        contentPane.setLayout(new BorderLayout());
        contentPane.add(layered, BorderLayout.CENTER);

        layered.add(panel, Integer.valueOf(1));
        //########################################
        // create dialog mask
        mask = new JPanel() {
            @Override
            protected void paintComponent(Graphics grphcs) {
                // show a darkening mask over the content pane
                grphcs.setColor(Branding.COLORS.get("DIALOG_BG"));
                grphcs.fillRect(0, 0, contentPane.getWidth(), contentPane.getHeight());
            }
        };
        // consumes all clicks on background...
        mask.addMouseListener(new MouseAdapter() {
        });
        // Not opaque, so the translucent fill blends over the panel below instead of the
        // background being cleared first.
        mask.setOpaque(false);

        //########################################
        dialog = new Modal();
        //########################################
        // JLayeredPane has no layout manager, so every layer is sized to the content pane here by
        // hand, as in BtStarter.
        contentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                panel.setSize(contentPane.getSize());
                mask.setSize(contentPane.getSize());
                // Centres a dialog taken as 300 pixels wide and places its top at 30% of the
                // height; a 400-pixel-wide pane gives x = 50.
                dialog.setLocation((contentPane.getWidth() - 300) / 2, (int) (contentPane.getHeight() * 0.3));
                contentPane.revalidate();
            }
        });
        // Sizing the frame lets the resize listener give every layer its first size.
        setSize(400, 300);
        setLocationRelativeTo(null);

        ProductLoader loader = null;

        // Compared with fully qualified class names; only CVMLoader receives the user and
        // password.
        if (loaderClassName.equals(EvbeLor3Loader.class.getName())) {
            loader = new EvbeLor3Loader(dev);

        } else if (loaderClassName.equals(CVMLoader.class.getName())) {
            loader = new CVMLoader(dev, user, pw);
        } else if (loaderClassName.equals(EvbeLor21Loader.class.getName())) {
            loader = new EvbeLor21Loader(dev);
        } else if (loaderClassName.equals(EvbeLor2Loader.class.getName())) {
            loader = new EvbeLor2Loader(dev);
        }
        // Wipes the password as soon as the loader constructor has run, whichever branch was
        // taken.
        PasswordUtils.clear(pw);
        // An unknown class name leaves no loader, and the process exits with status 1.
        if (loader == null) {
            System.exit(1);
        }
        // Present only when the parameter file existed at startup.
        if (loaderParams != null) {
            loader.setParamsOverride(loaderParams);
        }

        panel.showCard(AppletLoadPanel.class, new AppletLoadPanelParameters(dev, loader, htmlPath));
        setVisible(true);
        contentPane.revalidate();
        contentPane.repaint();
    }

    /**
     * A null action passes no actions, so the full form supplies a plain OK button.
     */
    public void showDialog(String title, String message, Action action) {
        if (action == null) {
            showDialog(title, message, false, null, -1);
        } else {
            showDialog(title, message, false, new Action[]{action}, -1);
        }
    }

    /**
     * Each action is wrapped so that a click hides the dialog first and then runs the original.
     * With includeInput, the new event carries the dialog's text as its action command.
     * defaultButton is passed on to Modal, and the shorter forms pass -1.
     */
    public void showDialog(String title, String message, boolean includeInput, Action actions[], int defaultButton) {
        if (actions == null || actions.length == 0) {
            AbstractAction aa = new AbstractAction("OK") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // dummy
                }
            };
            actions = new Action[]{aa};
        }

        AbstractAction[] aas = new AbstractAction[actions.length];

        for (int i = 0; i < actions.length; i++) {
            final Action action = actions[i];
            // Null actions and actions without a name are labelled OK; "Name" is the key that
            // Action.NAME uses.
            aas[i] = new AbstractAction((action == null || action.getValue("Name") == null) ? "OK" : action.getValue("Name").toString()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    hideDialog();
                    if (action != null) {
                        if (includeInput) {
                            action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), dialog.getText()));
                        } else {
                            action.actionPerformed(e);
                        }
                    }
                }
            };
        }
        dialog.show(title, message, includeInput, aas, defaultButton);
        // The mask goes on layer 2 and the dialog on layer 3, so the dialog stays above the
        // darkened panel.
        layered.add(mask, Integer.valueOf(2));
        layered.add(dialog, Integer.valueOf(3));
    }

    public void showDialog(String title, String message) {
        //überschreiben vorheriger dialog
        if (dialog.isVisible()) {
            hideDialog();
        }
        showDialog(title, message, null);
    }

    /**
     * Calling this with no dialog shown leaves the layers as they are apart from the repaint.
     */
    public void hideDialog() {
        layered.remove(mask);
        layered.remove(dialog);
        layered.repaint();
    }

    public static BtAppletLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Arguments 0 to 3 are required; the credentials file is read only when exactly five arguments
     * are given.
     */
    public static void main(String[] args) throws Exception {
        // args
        // 0 advanced json device
        // 1 advanced params extra json
        // 2 html path
        // 3 loader (classname!)
        // 4 optional: json with extra credentials (user,password)

        File f = new File(args[0]);

        dev = mapper.readValue(f, Device.class);
        try {

            // The device file is removed once parsed; a failed delete is only printed.
            Files.delete(f.toPath());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        f = new File(args[1]); // params

        // Without this file loaderParams stays null and the loader keeps its own parameters.
        if (f.exists()) {
            final TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {
            };
            loaderParams = mapper.readValue(f, typeRef);
            try {
                Files.delete(f.toPath());
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        htmlPath = args[2];
        loaderClassName = args[3];

        if (args.length == 5) {
            // delete file on startup
            f = new File(args[4]);
            // A fifth argument naming a missing file ends the process with status 1.
            if (!f.exists()) {
                System.err.println("Credentials file missing: " + f.getAbsolutePath());
                System.exit(1);
            }
            final TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {
            };
            HashMap<String, String> credentials = mapper.readValue(f, typeRef);
            user = credentials.get("user");
            String passwd = credentials.get("password");
            // A missing password key leaves pw null.
            pw = passwd == null ? null : passwd.toCharArray();

            try {
                Files.delete(f.toPath());
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        // the applet asks for its close page by a javascript: URL (sun.net.www.protocol.javascript.Handler)
        System.setProperty("java.protocol.handler.pkgs", "sun.net.www.protocol");
        // Frame starten            
        new BtAppletLauncher();
        // The constructor already wiped pw; this repeats the wipe once the frame is built.
        PasswordUtils.clear(pw);
    }
}
