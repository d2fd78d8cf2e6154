/*
 * Copies one object from the current session into the pipeline dictionary. init reads
 * SessionVariable, the session entry to read, and Keyname, the dictionary key to write. execute
 * looks the entry up under the name prefixed with T_, the same prefix VS_WriteFormValuesToSession
 * uses when storing form values, and puts it into the dictionary. When there is no current session
 * or no such entry, it writes ErrorText and returns 2 instead of 1.
 */
package com.prirafen.cartridge.VS_ContainerCartridge.pipelet;

import com.intershop.beehive.core.pipeline.Pipelet;
import com.intershop.beehive.core.pipeline.PipelineDictionary;
import com.intershop.beehive.core.pipeline.PipelineInitializationException;
import com.intershop.beehive.core.session.FWSession;
import com.intershop.beehive.core.session.IFWSession;
import com.intershop.beehive.core.util.FWHashtable;
import com.intershop.beehive.core.util.FWLogger;

import java.rmi.RemoteException;

public class VS_GetValueFromSession extends Pipelet
{
    protected java.lang.String keyname;
    protected java.lang.String sessionVariable;
    protected java.lang.Object sessionValue;

   
    /**
	This pipelet depends on a Pipelet Configuration, see init().
     */
    public VS_GetValueFromSession()
    {
    }
   
    /**
     * init must run before execute. If SessionVariable is absent from the configuration, the
     * lookup below is made for the key "T_null".
     */
    public void init() throws PipelineInitializationException
    {
		FWHashtable config = this.getConfiguration();
        keyname   = (String)config.get("Keyname");
		sessionVariable = (String)config.get("SessionVariable");
    }

	public int execute (PipelineDictionary dict) throws RemoteException

    {
			FWLogger.logMessage(2, "core.StdInfo1", "Trying to read " + sessionVariable + " from Session and write under "+keyname+" into the PD");
			IFWSession txnSession = FWSession.getCurrent();									
			if (txnSession == null)
			{
		    	FWLogger.logMessage(2, "core.StdInfo1", "Current Session is not defined!");
				dict.put("ErrorText","Current Session is not defined in VS_GetValueFromSession!");
				// Returning 2 takes the error exit, and ErrorText is left in the dictionary for
				// whatever follows; a missing session entry is handled the same way below.
				return 2;
			}
			
			// For a SessionVariable of "Basket", the entry read is "T_Basket".
			java.lang.Object sessionValue = txnSession.getObject("T_"+sessionVariable);
			
			if (sessionValue == null)
			{
		    	FWLogger.logMessage(2, "core.StdInfo1", "Session object is not defined!");
				dict.put("ErrorText","Session object is not defined in VS_GetValueFromSession!");
				return 2;
			}			
			
			FWLogger.logMessage(2, "core.StdInfo1", "Trying to write "+keyname+" into the PD");
			dict.put(keyname, sessionValue);
	
			//Valid call to the next follow-on Pipelet
			return 1;
    }

			
}
