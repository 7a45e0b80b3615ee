/*
 * Builds the Swing panel that links a stored access token to a remote virtual device over SSH. The
 * token is read from preferences, checked through its expiry date and shown in the token info row,
 * and a valid or expired token is saved back. Clicking the connect row first checks the token and
 * any past GDPR consent, then opens the SSH connection and builds a local Device on its bound
 * ports. A loader thread fills in the device data while a daemon timer polls the device's
 * reachability. The fields con, device and deviceStatusUpdateTask are shared by the event thread,
 * that loader thread and the timer thread.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.GdprModal;
import de.pelravan.starter.gui.panels.params.DevicePanelParameters;
import de.pelravan.starter.gui.panels.params.VirtualDeviceConfigPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.utils.remote.SSHConnection;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class PanelVirtualDeviceConfig extends AbstractPanel<VirtualDeviceConfigPanelParameters> {

	/**
	 * Preference key whose value "yes" means consent was given; its timestamp is stored under this
	 * key plus "_ts".
	 */
	private static final String GDPR_ACCEPTED = "gdprAccepted";

	public static final String PANEL_KEY = PanelVirtualDeviceConfig.class.getName();

	private ContentRow connectionState;
	private ContentRow tokenInfo;
	private ContentRow accesstokenStatusRow;
	private ContentRow deviceRow;
	/**
	 * Both are replaced on each new connect and set to null on every teardown, so readers on other
	 * threads must allow for null.
	 */
	private Device device;
	private SSHConnection con;
	private Timer timer;
	/**
	 * At most one polling task is meant to be live: connect cancels the previous one before
	 * scheduling a new one.
	 */
	private TimerTask deviceStatusUpdateTask;
	private String token;
	private ContentRow connectButton;
	/**
	 * Used only inside updateTokenInfo's synchronized block.
	 */
	private DateFormat dfExpire = new SimpleDateFormat("yyy-MM-dd HH:mm");
	private ContentRow tokenRow;

	public PanelVirtualDeviceConfig(StarterPanel panel) {
		super(panel);
		// A daemon timer, so pending reachability checks do not keep the JVM running after the
		// window closes.
		this.timer = new Timer(true); // daemon

		initGui();
		// Runs after initGui so the token text lands in rows already added; the lazy getters
		// return those same instances.
		initData();
	}

	private void initData() {
		this.token = StarterPreferences.getInstance().getToken();
		updateTokenInfo();
	}

	private void initGui() {
		super.init();
		content.add(getAccessTokenStatusRow());
		content.add(getTokenRow());
		content.add(getTokenInfo());
		content.add(new ContentRow(BtStarter.getString("virtep.server.connection")));
		content.add(getConnectButton());
		content.add(getConnectionState());
		content.add(new ContentRow(BtStarter.getString("virtep.testdevice")));
		// Rows are added in display order: token status, token row, token info, connection
		// heading, connect row, state, device heading, device row.
		content.add(getDeviceRow());
	}

	/**
	 * Sets both the token row label and the info text. A blank or null token shows "-"; otherwise
	 * the expiry decides among invalid, expired and a formatted date.
	 */
	private void updateTokenInfo() {
		synchronized (getTokenInfo()) {
			
			// The assignment stores the trimmed token back in the field, so "  abc " becomes "abc"
			// before it is checked or saved.
			boolean invalidToken = (token == null || (token=token.trim()).isEmpty());
			String tokenRowText = invalidToken ? BtStarter.getString("virtep.accesstoken.enter") : BtStarter.getString("virtep.accesstoken.change");
			getTokenRow().setText(tokenRowText);
			
			if (invalidToken) {
				getTokenInfo().setText(BtStarter.getString("virtep.tokeninfo") + ": -");
			} else {
				long time;
				try {
					time = new SSHConnection(token).getExpiryDate();
					// A negative expiry marks the token invalid and returns before putToken, so it
					// is not saved. SSHConnection refuses an expired token already (caught below).
					if (time < 0) { // invalid token
						getTokenInfo().setText(BtStarter.getString("virtep.invalidtoken"));
						return;
					} else if (time < System.currentTimeMillis()) { // expired
						getTokenInfo().setText(BtStarter.getString("virtep.tokenexpired"));
					} else {
						Calendar d = Calendar.getInstance();
						d.setTimeInMillis(time);
						getTokenInfo().setText(BtStarter.getString("virtep.tokeninfo") + ": " + dfExpire.format(d.getTime()));
					}
							
					// Reached for both the expired and the in-date case, so an expired token is
					// still written to preferences.
					StarterPreferences.getInstance().putToken(token);
				} catch (IllegalArgumentException e) {
					// SSHConnection refuses an invalid or an expired token with the text to show.
					getTokenInfo().setText(e.getMessage());
				} catch (Exception e) {
					getTokenInfo().setText(BtStarter.getString("virtep.invalidtoken"));
					e.printStackTrace();
				}
				
			}
		}
	}

	private ContentRow getConnectButton() {
		if (connectButton == null) {

			MouseAdapter ma = new MouseAdapter() {
				// The last state applied to the rows, so setReached can skip repeated calls. It
				// starts false, matching the arrow and error icons the rows are built with.
				private boolean reached;

				public void mouseClicked(MouseEvent evt) {
					
					// Any value other than "yes", including no value at all, leads to the consent
					// modal.
					if ("yes".equals(StarterPreferences.getInstance().getProperty(GDPR_ACCEPTED))) {
						// GDPR already accepted, use it
						connect();
						return;
					}
					
					// show GDPR modal
					GdprModal.GdprCallback callback = new GdprModal.GdprCallback() {
						
						@Override
						public void closed(boolean approve) {
							
							// if not accepted: do not connect and set button to unreachable
							if (!approve) {
								setReached(false);
								return;
							}
							
							// else store GDPR accepted and timestamp
							StarterPreferences.getInstance().putProperty(GDPR_ACCEPTED, "yes");
							StarterPreferences.getInstance().putProperty(GDPR_ACCEPTED + "_ts", Long.toString(System.currentTimeMillis()));
							
							// connect
							connect();
						}
					};
					
					// The token is checked before the modal opens. With a bad token only the token
					// dialog appears, and the consent question is not asked.
					if (!isTokenValid()) {
						return;
					}
					
					// show dialog
					BtStarter.getInstance().showGdprDialog(callback);

				}

				// If a live connection already exists, only the icons are refreshed. Otherwise the
				// token is checked again, the connection is opened, and a fresh localhost device
				// is reachability-tested before loading and polling start.
				private void connect() {
					if (con != null && con.isConnected()) {
						setReached(true);
						return;
					}

					if (!isTokenValid()) {
						return;
					}

					// An existing but unconnected con is reused. A token changed through the token
					// row therefore only takes effect once con has been set back to null.
					if (con == null) {
						try {
							con = new SSHConnection(token);							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), e.getMessage());
							return;
						}
					}
					
					if (deviceStatusUpdateTask != null) {
						deviceStatusUpdateTask.cancel();
					}

					getConnectionState().setText(BtStarter.getString("virtep.connecting"));
					// On failure con is left in place, so the next click retries connect on the
					// same object.
					if (!con.connect()) {
						BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), BtStarter.getString("virtep.conerror"));
						getConnectionState().setText(BtStarter.getString("virtep.conerrorinfo"));
						return;
					}

					
					getConnectionState().setText(BtStarter.getString("virtep.connectedcheckdevice"));

					if (device != null) {
						// The old device is marked unavailable before it is dropped, so anything
						// still holding it sees it as gone.
						device.setAvailability(Device.Availability.NO);
						device = null;
					}
					
					// The virtual device is reached on localhost through the HTTP and HTTPS ports
					// the connection bound.
					device = new Device("epv3 virt", "127.0.0.1", con.getBoundPortHTTP());
					// The HTTPS port is set only when the connection bound a positive one;
					// otherwise the device keeps only the HTTP port.
					if (con.getBoundPortHTTPS() > 0) {
						device.setHttpsPort(con.getBoundPortHTTPS());
					}
					device.setAutostartUser("admin");
					device.setAutostartPass("test");
					device.setVirtualDevice(true);
					if (ProductLoader.checkDeviceReachable(device)) {

						// The device data is loaded off the event thread, and its UI changes are
						// posted back through invokeLater.
						new Thread("initial deviceUpdate") {
							@Override
							public void run() {
								try {
									ProductLoader.loadDeviceInfos(device);
									setReached(true);
									EventQueue.invokeLater(new Runnable() {

										public void run() {
											getConnectionState().setText(BtStarter.getString("virtep.connected"));	
										}
									});
									
								}
								catch (Exception e) {
									e.printStackTrace();
									setReached(false);
									EventQueue.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											BtStarter.getInstance().showDialog("Error", BtStarter.getString("virtep.genericconerror"));
											getConnectionState().setText(BtStarter.getString("virtep.notconnected"));		
										}
									});
									
									// On a load failure the connection and device are torn down.
									// If this happens before the new task is stored below, that
									// task's first run finds con null and cancels itself.
									con.destroy();
									con = null;
									device = null;
									
									if (deviceStatusUpdateTask != null) {
										deviceStatusUpdateTask.cancel();
									}
									
								}						
							}
						}.start();
						

						deviceStatusUpdateTask = new TimerTask() {

							@Override
							public void run() {
								// Fields are copied to locals so that a teardown on another thread
								// cannot null them between the check and their use.
								final SSHConnection c = con;
								final Device d = device;
								if (c != null && d!=null) {
									if (!ProductLoader.checkDeviceReachable(d)) {
										
										setReached(false);
										c.destroy();
										con = null;
										device = null;
										EventQueue.invokeLater(new Runnable() {
											
											@Override
											public void run() {
												getConnectionState().setText(BtStarter.getString("virtep.notconnected"));
											}
										});
									}
								} else {
									EventQueue.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											getConnectionState().setText(BtStarter.getString("virtep.notconnected"));
										}
									});
									cancel();
								}
								
							}
						};
						// check reachability after 5s, then every 10s
						timer.schedule(deviceStatusUpdateTask, 5000, 10000);

					} else {
						// Destroying and clearing con here makes the next click build a new
						// SSHConnection from the current token.
						setReached(false);
						con.destroy();
						con = null;
						device = null;
						getConnectionState().setText(BtStarter.getString("virtep.notconnected"));
					}
				}

				// May be called from any thread; only the flag is set here, and the icons change
				// on the event thread. True shows the lock icon, default cursor, OK icon and FG1
				// colour; false shows the arrow, hand cursor, error icon and FG2.
				private void setReached(boolean reached) {
					if (reached == this.reached) {
						return;
					}
					
					this.reached = reached;
					EventQueue.invokeLater(new Runnable() {

						public void run() {
							Icon icon = StarterPanel.ICON_ARROW;
							Cursor cursor = new Cursor(Cursor.HAND_CURSOR);

							Icon devIcon = StarterPanel.ICON_ERROR;
							Color col = Branding.COLORS.get("FG2");

							// This is the method parameter captured at call time, not the field.
							if (reached) {
								icon = StarterPanel.ICON_LOCK;
								cursor = new Cursor(Cursor.DEFAULT_CURSOR);
								devIcon = StarterPanel.ICON_OK;
								col = Branding.COLORS.get("FG1");
							}

							connectButton.setIcon(icon);
							connectButton.setCursor(cursor);

							getDeviceRow().setIcon(devIcon);
							getDeviceRow().setTextColor(col);
						}
					});

				}
			};

			connectButton = new ContentRow(BtStarter.getString("virtep.doconnect"), 1, Branding.COLORS.get("FG2"), ma, StarterPanel.ICON_ARROW);
		}
		return connectButton;
	}

	private boolean isTokenValid() {
		
		// Uses the same in-place trim as updateTokenInfo. A negative expiry or any other exception
		// counts as invalid; an expiry before now counts as expired; an IllegalArgumentException
		// (invalid or expired) shows its own text. Each case shows a dialog and returns false.
		if (token == null || (token = token.trim()).isEmpty()) {
			BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), BtStarter.getString("virtep.entervalidtoken"), false, null, 250);
			return false;
		}

		SSHConnection sshc = null;
		try {
			// This connection only reads the expiry; it is never connected or stored in con.
			sshc = new SSHConnection(token);
			long time = sshc.getExpiryDate();
			if (time < 0) {
				BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), BtStarter.getString("virtep.invalidtoken"));
				return false;
			} else if (time < System.currentTimeMillis()) {
				BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), BtStarter.getString("virtep.tokenexpired"));
				return false;
			}
		} catch (IllegalArgumentException e) {
			BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			BtStarter.getInstance().showDialog(BtStarter.getString("virtep.accesstoken"), BtStarter.getString("virtep.invalidtoken"));
			return false;
		}
		return true;
	}

	private ContentRow getTokenRow() {
		if (tokenRow == null) {
			MouseAdapter l = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The title only tests the trimmed token and leaves the field unchanged.
					String title = (token != null && !token.trim().isEmpty()) ? BtStarter.getString("virtep.accesstoken.change") :  BtStarter.getString("virtep.accesstoken.enter");
					BtStarter.getInstance().showDialog(title, BtStarter.getString("virtep.token.paste"), true, new Action[] {

							new AbstractAction("OK") {
								public void actionPerformed(ActionEvent e) {
									// The pasted text arrives as the action command and replaces
									// the token, and then updateTokenInfo trims it, validates it
									// and may save it.
									token = e.getActionCommand();
									updateTokenInfo();
								}
							}, new AbstractAction(BtStarter.getString("virtep.cancel")) {
								public void actionPerformed(ActionEvent e) {
								}
							}
					}, 250);
				}
			};

			tokenRow = new ContentRow("Token", 1, Branding.COLORS.get("FG2"), l, StarterPanel.ICON_ARROW);
		}
		return tokenRow;
	}

	private ContentRow getAccessTokenStatusRow() {
		if (accesstokenStatusRow == null) {
			accesstokenStatusRow = new ContentRow(BtStarter.getString("virtep.accesstoken"));
		}
		return accesstokenStatusRow;
	}

	private ContentRow getDeviceRow() {
		if (deviceRow == null) {
			MouseAdapter ml = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The device panel opens only for a device that exists and reports itself
					// reachable; a torn-down connection leaves device null.
					if (device != null && device.isReachable()) {
						showDevice(device);
					} else {
						BtStarter.getInstance().showDialog(BtStarter.getString("virtep.devicename"), BtStarter.getString("virtep.notconnected"));
					}
				}
			};
			deviceRow = new ContentRow(BtStarter.getString("virtep.devicename"), 1, Branding.COLORS.get("FG2"), ml, StarterPanel.ICON_ERROR);
		}
		return deviceRow;
	}

	private void showDevice(final Device dev) {
		// loadDeviceInfos runs on its own thread, and the card switch is posted to the event
		// thread only after it succeeds. An IOException shows its message in an error dialog
		// instead.
		new Thread() {

			@Override
			public void run() {
				try {
					ProductLoader.loadDeviceInfos(dev);
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							owner.showCard(PanelDevice.class, new DevicePanelParameters(dev));
						}
					});
				}
				catch (final IOException ex) {
					ex.printStackTrace();
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							BtStarter.getInstance().showDialog(BtStarter.getString("add.error_title"), BtStarter.getString("add.error") + " " + ex.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private ContentRow getTokenInfo() {
		if (tokenInfo == null) {
			// Same text that updateTokenInfo shows for a blank token.
			tokenInfo = new ContentRow(BtStarter.getString("virtep.tokeninfo") + ": -", 1, Branding.COLORS.get("FG2"));
		}
		return tokenInfo;
	}

	private ContentRow getConnectionState() {
		if (connectionState == null) {
			// Starts as "not connected"; connect and the polling task change it through the states
			// connecting, checking and connected, or back to not connected.
			connectionState = new ContentRow(BtStarter.getString("virtep.notconnected"), 1, Branding.COLORS.get("FG2"));
		}
		return connectionState;
	}

}
