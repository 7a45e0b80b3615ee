/*
 * Lists the devices that DiscoveryService reports and opens a device's panel when its row is
 * clicked. Showing the panel rebuilds the list from the service's current devices, registers the
 * listener and starts discovery; hiding it unregisters the listener and stops discovery. The
 * listener appends rows as devices arrive and rebuilds everything when discovery stops. Until a
 * listed, non-virtual device exists, an animated search placeholder stands in for the list, and
 * devicesDiscovered records which of the two states is on screen.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.panels.params.DevicePanelParameters;
import de.pelravan.starter.gui.panels.params.DiscoveryPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.discovery.DiscoveryListener;
import de.pelravan.starter.utils.discovery.DiscoveryService;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for device discovery and display.
 * <p>
 * Uses the DiscoveryService singleton to discover devices
 * and display them to the user.
 * </p>
 */
public class PanelDiscovery extends AbstractPanel<DiscoveryPanelParameters> {

    /**
     * Fixed 180-pixel-high panel that paints the loader GIF centred and repaints as its frames
     * arrive.
     */
    static class AnimationPanel extends JPanel {

        private final Image animated;

        public AnimationPanel(Image animated) {
            this.animated = animated;
            this.setBackground(Branding.COLORS.get("BG"));
            this.setPreferredSize(new Dimension(this.getPreferredSize().width, 180));
            this.setLayout(new BorderLayout());
        }

        @Override
        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            // Repaints only when infoflags is exactly FRAMEBITS or exactly ALLBITS, so each new
            // GIF frame becomes visible.
            if (infoflags == FRAMEBITS || infoflags == ALLBITS) {
                repaint();
            }
            return super.imageUpdate(img, infoflags, x, y, width, height);
        }

        @Override
        public void paint(Graphics g) {
            g.setColor(Branding.COLORS.get("BG"));
            g.fillRect(0,0,getWidth(),getHeight());
            g.setColor(Branding.COLORS.get("BG"));
            g.drawRect(0,0,getWidth()-1,getHeight()-1);
            // Centring example: with a panel 400 wide and an image 100 wide, the image is drawn at
            // x = (400 - 100) / 2 = 150.
            g.drawImage(animated,(getWidth()-animated.getWidth(this))/2,(getHeight()-animated.getHeight(this))/2,this);
        }
    }

    /**
     * True while the list is shown, false while the search placeholder is shown. It is volatile
     * because listener callbacks may come from another thread.
     */
    private volatile boolean devicesDiscovered = false;
    private final DiscoveryService discovery = DiscoveryService.getInstance();

    private ContentRow topRow;
    private AnimationPanel searchPanelAnim;
    private JPanel searchPanelText;

    /**
     * Listener for discovery events.
     */
    private final DiscoveryListener listener = new DiscoveryListener() {
        @Override
        public void discoveryStarted() {
        }

        @Override
        public void discoveryStopped() {
            // Rebuild UI when discovery stops
            content.removeAll();
            // Rebuilding re-reads the service's device list and restores the placeholder if
            // nothing is listed.
            init();
        }

        @Override
        public void deviceAdded(Device device) {
            if (addDevice(device)) {
                // Switches from placeholder to list only for a device addDevice actually counts;
                // later calls with the flag already true return early.
                updateDiscoveryStatus(true, false);
            }
        }

        @Override
        public void deviceUpdated(Device device) {
            // Device updates are handled by the device's own observers
        }
    };

    public PanelDiscovery(StarterPanel panel) {
        super(panel);
        init();

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Rebuild UI with current devices
                content.removeAll();
                init();

                // Register as listener and start discovery
                discovery.addDiscoveryListener(listener);
                discovery.startDiscovery();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // Unregistering first stops callbacks from touching a panel that is no longer
                // visible.
                discovery.removeDiscoveryListener(listener);
                discovery.stopDiscovery();
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        // Get devices from the discovery service
        Device[] devices = discovery.getDevices();

        topRow = new ContentRow(BtStarter.getString("discover.devices"));
        content.add(topRow);
        searchPanelAnim = new AnimationPanel(new ImageIcon(Objects.requireNonNull(
                getClass().getResource("/de/pelravan/starter/gfx/starter-loader-transparent.gif"))).getImage());
        searchPanelText = new JPanel();
        searchPanelText.setBackground(Branding.COLORS.get("BG"));
        JLabel label = new JLabel(BtStarter.getString("discover.searching"));
        label.setForeground(Branding.COLORS.get("FG1"));
        searchPanelText.add(label);

        // Add any previously discovered devices
        boolean found = false;
        // found becomes true if at least one device is both shown and not virtual.
        for (Device device : devices) {
            found |= addDevice(device);
        }

        // Forced because the content was just rebuilt; without forcing, a flag already false from
        // an earlier build would return early and the placeholder would never be added.
        updateDiscoveryStatus(found, true);
        this.revalidate();
    }

    private boolean addDevice(Device device) {
        int count = 0;
        boolean show = false;

        // A device is listed only when the branding flag for its type group is set. Every type not
        // matched here falls under VENDOR_PELRAVAN.
        if (device.isType("BT090\\d{5}30") || device.isType("BT090\\d{5}11")) {
            show = Branding.isTrue("VENDOR_BERKER");
        } else if (device.isType("BT091\\d{5}30")) {
            show = Branding.isTrue("VENDOR_INTERRA");
        } else {
            show = Branding.isTrue("VENDOR_PELRAVAN");
        }
        if (show) {
            addDeviceToGui(device);
        }
        // Virtual devices get no row (addDeviceToGui skips them) and never count as discovered.
        return show && !device.isVirtualDevice();
    }

    private void addDeviceToGui(Device dev) {
        if (dev == null || dev.isVirtualDevice()) {
            return;
        }

        ContentRow row = new ContentRow(dev.getName()+" ("+dev.getSernr()+")", 1, Branding.COLORS.get("FG3"), new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                showDevice(dev);
            }
        });
        // Any change on the device restyles its row on the event thread, so reachability shown in
        // the list follows availability updates.
        dev.addObserver((o, arg) ->
            EventQueue.invokeLater(() -> {
                setDevContentRowStyle(row, dev.getAvailability() == Device.Availability.YES);
                row.revalidate();
            }));
        setDevContentRowStyle(row, dev.getAvailability() == Device.Availability.YES);
        content.add(row);
        this.revalidate();
    }

    /**
     * Only availability YES counts as reachable (FG2 colour, OK icon); NO and UNKNOWN get FG3 and
     * the error icon.
     */
    private static void setDevContentRowStyle(ContentRow row, boolean isReachable) {
        row.setTextColor(Branding.COLORS.get(isReachable ? "FG2" : "FG3"));
        row.setIcon(isReachable ? StarterPanel.getIconOk() : StarterPanel.getIconError());
    }

    private void showDevice(Device device) {
        // Runs on a new thread because loading device infos can block on I/O; showing the card is
        // passed back to the event thread.
        new Thread(() -> {
            DevicePanelParameters parameters = new DevicePanelParameters(device);

            // An unreachable device opens its panel without trying to load infos.
            if (device.getAvailability() == Device.Availability.NO) {
                EventQueue.invokeLater(() -> owner.showCard(PanelDevice.class, parameters));
                return;
            }

            try {
                ProductLoader.loadDeviceInfos(device);
                EventQueue.invokeLater(() -> owner.showCard(PanelDevice.class, parameters));
            } catch (IOException e) {
                e.printStackTrace();
                EventQueue.invokeLater(() -> {
                    BtStarter.getInstance().showDialog(
                        BtStarter.getString("add.error_title"),
                        BtStarter.getString("add.error") + " " + e.getMessage());
                    // After a load error the device panel still opens, with the error dialog
                    // shown.
                    owner.showCard(PanelDevice.class, parameters);
                });
            }
        }).start();
    }

    private void updateDiscoveryStatus(boolean devicesDiscovered, boolean forceUpdate) {
        // Unchanged state is ignored unless forced, which keeps the placeholder from being added
        // twice.
        if (devicesDiscovered == this.devicesDiscovered && !forceUpdate) {
            return;
        }

        this.devicesDiscovered = devicesDiscovered;

        if (this.devicesDiscovered) {
            topRow.setVisible(true);
            content.remove(searchPanelAnim);
            content.remove(searchPanelText);
            // With devices listed, the placeholder is removed and the bottom filler's border
            // shown; the else branch reverses all three.
            bottomFiller.showBorder();
        } else {
            topRow.setVisible(false);
            content.add(searchPanelAnim);
            content.add(searchPanelText);
            bottomFiller.hideBorder();
        }

        topRow.revalidate();
    }

    /**
     * Clears all known devices and starts a new discovery.
     */
    public void clearAndRebuild() {
        // Delegates to the service; the settings panel calls this after a successful save.
        discovery.clearAndRebuild();
    }
}
