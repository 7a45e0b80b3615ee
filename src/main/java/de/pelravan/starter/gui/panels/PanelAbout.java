/*
 * Builds the about panel, which lists rows under three headers: the version string, an imprint
 * link taken from the branding properties, and licence rows for the bundled libraries. Clicking a
 * link row opens its URL in the browser through BrowserLauncher. If opening the URL fails, the
 * IOException is only printed. repaint reloads the three header texts from the string lookup, so
 * only the headers follow a change of those strings.
 */
package de.pelravan.starter.gui.panels;

import static de.pelravan.starter.Branding.COLORS;
import static de.pelravan.starter.BtStarter.getString;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.AboutPanelParameters;
import de.evbelor.utils.BrowserLauncher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Optional;

import javax.swing.BoxLayout;

public class PanelAbout extends AbstractPanel<AboutPanelParameters> {

    private ContentRow headerVersion;
    private ContentRow headerImprint;
    private ContentRow headerLicences;

    public PanelAbout(StarterPanel owner) {
        super(owner);
        // Builds the rows right away, because the panel is complete once it has been constructed.
        init();
    }

    @Override
    protected void init() {
        super.init();
        // Sets the vertical box layout on the content panel again after the base setup.
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        // The header rows are kept in fields so that repaint can relabel them.
        headerVersion = new ContentRow(getString("about.version"));
        content.add(headerVersion);

        // The version row has no mouse listener, so it cannot be clicked.
        content.add(new ContentRow(BtStarter.getVersion(), 1, COLORS.get("FG2")));

        headerImprint = new ContentRow(getString("about.imprint"));
        content.add(headerImprint);

        // Both the imprint label and its target URL come from the branding properties, not from
        // the string lookup.
        content.add(new ContentRow(Branding.PROPERTIES.get("IMPRINT_LABEL"), 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL(Branding.PROPERTIES.get("IMPRINT_URL"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        headerLicences = new ContentRow(getString("about.licences"));
        content.add(headerLicences);

        // Each licence row pairs a fixed label with a fixed URL and uses the same
        // click-and-print-on-failure handling as the imprint row.
        content.add(new ContentRow("Apache Commons IO (Apache License 2.0)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://github.com/apache/commons-io/blob/master/LICENSE.txt");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        content.add(new ContentRow("Eclipse Temurin (GPL version 2 with the Classpath Exception)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://openjdk.org/legal/gplv2+ce.html");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        content.add(new ContentRow("FlatLaf (Apache License 2.0)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://github.com/JFormDesigner/FlatLaf/blob/main/LICENSE");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        content.add(new ContentRow("google-gson (Apache License 2.0)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://github.com/google/gson/blob/main/LICENSE");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        content.add(new ContentRow("Jackson (Apache License 2.0)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://www.apache.org/licenses/LICENSE-2.0.txt");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));

        content.add(new ContentRow("TwelveMonkeys ImageIO (BSD 3-Clause License)", 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    BrowserLauncher.openURL("https://github.com/haraldk/TwelveMonkeys/blob/master/LICENSE.txt");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void repaint() {
        super.repaint();
        // Optional guards against repaint being called before init has assigned the header fields,
        // for instance during Swing construction.
        Optional.ofNullable(headerVersion).ifPresent(row -> row.setText(getString("about.version")));
        Optional.ofNullable(headerImprint).ifPresent(row -> row.setText(getString("about.imprint")));
        Optional.ofNullable(headerLicences).ifPresent(row -> row.setText(getString("about.licences")));
    }

}
