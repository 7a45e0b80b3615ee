/** Stand-in for the V1 device's applet VisuApp (in the stand-in jar epV1-0.3.17.jar) */
public class VisuApp extends stubs.applet.StandInApplet {

	public VisuApp() {
		super(false);
	}
}
