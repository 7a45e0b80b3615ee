package stubs.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Stand-in for a device's applet (visualisation, editor, configuration tool), whose code can't be
 * had here. The device stand-in serves it in a jar with {@link StandInInfo} (stubs.device.
 * DeviceApplets); the V1 applets (VisuApp, ...) are this applet in the stand-in jar
 * epV1-0.3.17.jar. Like a device's applet it opens its own window, {@link #getMainFrame()}, which
 * shows what it was given; its button asks for its close page, and closing the window ends it.
 * The V1 applets show the same inside the frame the starter gives them.
 */
public class StandInApplet extends Applet {

	private final boolean ownFrame;
	private JFrame frame;

	public StandInApplet() {
		this(true);
	}

	protected StandInApplet(boolean ownFrame) {
		this.ownFrame = ownFrame;
	}

	/** The applet's own window: the starter ends the applet's process when it is closed */
	public Frame getMainFrame() {
		return frame;
	}

	@Override
	public void start() {
		StandInInfo info = new StandInInfo(this, ownFrame);
		if (!ownFrame) {
			setLayout(new BorderLayout());
			add(info);
			return;
		}
		frame = new JFrame(getClass().getSimpleName() + " " + getParameter("page"));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(info);
		frame.pack();
		frame.setVisible(true);
		info.showing();
	}
}
