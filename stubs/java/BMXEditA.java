/** Stand-in for the V1 device's applet BMXEditA (in the stand-in jar epV1-0.3.17.jar) */
public class BMXEditA extends stubs.applet.StandInApplet {

	public BMXEditA() {
		super(false);
	}
}
