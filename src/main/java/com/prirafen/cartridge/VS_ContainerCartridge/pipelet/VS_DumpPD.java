/*
 * Logs the whole pipeline dictionary at a named checkpoint. init reads the Dumpname setting from
 * the pipelet configuration. Each execute logs that name, then every key with its value, then
 * every form key with its value, all at log level 1.
 */
package com.prirafen.cartridge.VS_ContainerCartridge.pipelet;

import com.intershop.beehive.core.pipeline.Pipelet;
import com.intershop.beehive.core.pipeline.PipelineDictionary;
import com.intershop.beehive.core.pipeline.PipelineInitializationException;
import com.intershop.beehive.core.util.FWHashtable;
import com.intershop.beehive.core.util.FWIterator;
import com.intershop.beehive.core.util.FWLogger;

public class VS_DumpPD extends Pipelet
{
        protected FWIterator keyIterator;
    	protected FWIterator formKeyIterator;
        protected String key;
        protected String value; 
        protected String dumpname;
		
		public void init() throws PipelineInitializationException
        {
            FWHashtable config = this.getConfiguration();
			dumpname   = (String)config.get("Dumpname");
        }
		public synchronized int execute ( PipelineDictionary dict )
		{
            // The iterators and the current key and value live in instance fields rather than
            // locals, so execute is synchronized to keep concurrent calls from overwriting each
            // other's state.
            keyIterator = (FWIterator)dict.createKeyIterator();
    		formKeyIterator = (FWIterator)dict.createFormKeyIterator();
            FWLogger.logMessage(1, "core.StdInfo1", "VS_DumpPD - point "+dumpname+" reached.");
            FWLogger.logMessage(1, "core.StdInfo1", "The Pipeline dictionary contains the following key - value pairs");

        	while (keyIterator.hasMoreElements())
			{
				this.key = (java.lang.String)keyIterator.nextElement();
				this.value  = dict.get(this.key).toString();
            	FWLogger.logMessage(1, "core.StdInfo1", "\t"+this.key+"\t"+this.value);
        	}
            FWLogger.logMessage(1, "core.StdInfo1", "The Pipeline dictionary contains the following Form key - value pairs");			
        	// Form keys are looked up with the same dict.get as ordinary keys, but here the value
        	// is cast to String instead of converted with toString.
        	while (formKeyIterator.hasMoreElements())
			{
        		this.key = (java.lang.String)formKeyIterator.nextElement();
				this.value  = (String)dict.get(this.key);
            	FWLogger.logMessage(1, "core.StdInfo1", "\t"+this.key+"\t"+this.value);
		     }
        	// Returning 1 sends the pipeline on to the next pipelet; this pipelet has no other
        	// exit.
        	return 1;
		}
	
}
