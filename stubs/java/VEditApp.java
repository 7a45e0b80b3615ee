/** Stand-in for the V1 device's applet VEditApp (in the stand-in jar epV1-0.3.17.jar) */
public class VEditApp extends stubs.applet.StandInApplet {

	public VEditApp() {
		super(false);
	}
}
