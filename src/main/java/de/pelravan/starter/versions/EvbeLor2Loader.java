/*
 * Declares the editor, visualisation and config tool page paths for the V2.0 device and relies on
 * the inherited loading; its configuration test step is empty.
 */
package de.pelravan.starter.versions;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.ProgressListener;

/**
 * Loader für den EvbeLor V2.0
 * 
 */
public class EvbeLor2Loader extends ProductLoader
{
	public static final String EDITOR = "/bmxJava2/edit.php";
	public static final String VISUALISATION = "/bmxJava2/visu.php";
	public static final String CONFIGTOOL = "/config/ep2config_apl.html";

	public EvbeLor2Loader(final Device dev)
	{
		super(dev);
	}

	@Override
	public void performConfigurationTests(ProgressListener progress)
	{
	}


}
