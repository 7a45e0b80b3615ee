/** Stand-in for the V1 device's applet wapApp (in the stand-in jar epV1-0.3.17.jar) */
public class wapApp extends stubs.applet.StandInApplet {

	public wapApp() {
		super(false);
	}
}
