/*
 * Declares the editor, visualisation and config tool page paths for the V2.1 device, plus a
 * separate config tool page for the IPC R1 variant, and otherwise relies on the inherited loading;
 * its configuration test step does nothing.
 */
package de.pelravan.starter.versions;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.ProgressListener;

/**
 * Loader für den EvbeLor V2.1
 */
public class EvbeLor21Loader extends ProductLoader
{
	public static final String EDITOR = "/bmxJava2/edit.php";
	public static final String VISUALISATION = "/bmxJava2/visu.php";
	public static final String CONFIGTOOL = "/config/ep2config_apl.php";
	public static final String CONFIGTOOL_IPC_R1 = "/config/ep2config_apl.html";

	public EvbeLor21Loader(Device dev)
	{
		super(dev);
	}

	@Override
	public void performConfigurationTests(ProgressListener pl){}
}
