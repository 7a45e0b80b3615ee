/*
 * Provides a form for adding a device by host and port. Pressing Enter in either field or clicking
 * the connect row calls showDevice. showDevice checks the port, strips a leading http or https
 * scheme from the host and loads the device information on a background thread. It then, on the
 * event thread, either opens the PanelDevice card or shows an error dialog. showInfo moves focus
 * to the host field shortly after it is called.
 */
package de.pelravan.starter.gui.panels;

import static de.pelravan.starter.Branding.COLORS;
import static de.pelravan.starter.BtStarter.getString;

import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ComponentRow;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.AddDevicePanelParameters;
import de.pelravan.starter.gui.panels.params.DevicePanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.Optional;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

public class PanelAddDevice extends AbstractPanel<AddDevicePanelParameters> {

    private final JTextField inputHost = new JTextField();
    private final JFormattedTextField inputPort;
    private ContentRow headerAddDevice;
    private ContentRow rowHost;
    private ContentRow rowPort;
    private ContentRow rowConnect;

    public PanelAddDevice(StarterPanel owner) {
        super(owner);

        inputHost.setHorizontalAlignment(SwingConstants.CENTER);
        inputHost.setCaretColor(COLORS.get("FG1"));
        inputHost.addActionListener(e -> showDevice());

        NumberFormatter numberFormatter = new NumberFormatter();
        // Restricts ports to 1 to 65535, so entries outside this range fail to commit.
        numberFormatter.setMinimum(1);
        numberFormatter.setMaximum(65535);

        inputPort = new JFormattedTextField(numberFormatter);
        inputPort.setHorizontalAlignment(SwingConstants.CENTER);
        inputPort.setCaretColor(COLORS.get("FG1"));
        // The port field starts at 80, and showDevice also resets it to 80 after invalid input.
        inputPort.setValue(80);
        inputPort.addActionListener(e -> showDevice());

        // init runs last because it adds the input fields that were configured above.
        init();
    }

    @Override
    protected void init() {
        super.init();

        headerAddDevice = new ContentRow(getString("add.add_device"));
        content.add(headerAddDevice);

        rowHost = new ContentRow(getString("add.host"), 1, COLORS.get("FG2"));
        content.add(rowHost);

        content.add(new ComponentRow(inputHost, 1));

        rowPort = new ContentRow(getString("add.port"), 1, COLORS.get("FG2"));
        content.add(rowPort);

        content.add(new ComponentRow(inputPort, 1));

        rowConnect = new ContentRow(getString("add.connect"), 1, COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showDevice();
            }
        });
        content.add(rowConnect);
    }

    @Override
    public void showInfo(AddDevicePanelParameters params) throws IllegalArgumentException {
        new Thread(() -> {
            try {
                // Focus is requested after a 50 ms pause, and the request is posted to the event
                // thread.
                Thread.sleep(50);
                EventQueue.invokeLater(inputHost::requestFocus);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                // Restores the interrupt flag after logging.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    private void showDevice() {
        try {
            // commitEdit parses the typed port; text such as "70000" or "abc" resets the field to
            // 80 and stops before any connection attempt.
            inputPort.commitEdit();
        } catch (ParseException pe) {
            inputPort.setValue(80);
            pe.printStackTrace();
            return;
        }

        String host = inputHost.getText().trim();
        if (host.startsWith("https://")) {
            host = host.substring("https://".length());
        } else if (host.startsWith("http://")) {
            host = host.substring("http://".length());
        }

        Device device = new Device("test", host, (Integer) inputPort.getValue());

        // The device information is loaded off the event thread, and both the success and the
        // error paths post their UI updates back with invokeLater.
        Thread thread = new Thread(() -> {
            try {
                ProductLoader.loadDeviceInfos(device);
                EventQueue.invokeLater(() -> owner.showCard(PanelDevice.class, new DevicePanelParameters(device)));
            } catch (IOException ioe) {
                ioe.printStackTrace();
                EventQueue.invokeLater(() ->
                    BtStarter.getInstance().showDialog(
                        getString("add.error_title"),
                        getString("add.error") + " " + ioe.getMessage()
                    )
                );
            }
        });
        thread.start();
    }

    @Override
    public void repaint() {
        super.repaint();
        // Relabels the four rows from the string lookup; Optional skips any field that init has
        // not assigned yet.
        Optional.ofNullable(headerAddDevice).ifPresent(row -> row.setText(getString("add.add_device")));
        Optional.ofNullable(rowHost).ifPresent(row -> row.setText(getString("add.host")));
        Optional.ofNullable(rowPort).ifPresent(row -> row.setText(getString("add.port")));
        Optional.ofNullable(rowConnect).ifPresent(row -> row.setText(getString("add.connect")));
    }

}
