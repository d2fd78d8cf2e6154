package com.prirafen.cartridge.VS_ContainerCartridge;

import com.intershop.beehive.core.cartridge.Cartridge;
import com.intershop.beehive.core.util.FWLogger;

/**
 * A sample for a cartridge creation.
 *
 */
 
public class VS_ContainerCartridge extends Cartridge
{
	/**
	 * Logs the pre-startup call.
	 *
	 * @return boolean it indicates a succesful startup of the
	 *             cartridge.
	 */
	public boolean onPreStartup()
	{
		FWLogger.logMessage(2, "core.StdInfo1", "VS_ContainerCartridge.onPreStartup()");		
		return true;
	}

	/**
	 * Logs the PowerTier initialization call.
	 *
	 * @return boolean it indicates a succesful startup of the
	 *             cartridge.
	 */
	public boolean onPowertierInit()
	{
		FWLogger.logMessage(2, "core.StdInfo1", "VS_ContainerCartridge.onPowertierInit()");
		return true;
	}

	/**
	 * Logs the post-startup call.
	 *
	 * @return boolean it indicates a succesful startup of the
	 *             cartridge.
	 */
	public boolean onPostStartup()
	{
		FWLogger.logMessage(2, "core.StdInfo1", "VS_ContainerCartridge.onPostStartup()");
		return true;
	}

	/**
	 * Logs the shutdown call.
	 *
	 * @return boolean it indicates a succesful shutdown of the
	 *             cartridge.
	 */
	public boolean shutdown()
	{
		FWLogger.logMessage(2, "core.StdInfo1", "VS_ContainerCartridge.shutdown()");
		return true;
	}

	public VS_ContainerCartridge()
	{
		FWLogger.logMessage(2, "core.StdInfo1", "VS_ContainerCartridge()");
	}

}
