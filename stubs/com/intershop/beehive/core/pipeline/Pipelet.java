/*
 * Stand-in for the commerce application server's API (not the server itself): a pipelet's base.
 * The server gives each pipelet its configuration, calls init() once, then execute(dict) for each
 * run of the pipeline; execute returns 1 to go on, 2 on error.
 */
package com.intershop.beehive.core.pipeline;

import com.intershop.beehive.core.util.FWHashtable;
import java.rmi.RemoteException;

public abstract class Pipelet
{
	private FWHashtable configuration = new FWHashtable();

	public void setConfiguration(FWHashtable configuration) { this.configuration = configuration; }
	public FWHashtable getConfiguration() { return configuration; }
	public void init() throws PipelineInitializationException { }
	public abstract int execute(PipelineDictionary dict) throws RemoteException;
}
