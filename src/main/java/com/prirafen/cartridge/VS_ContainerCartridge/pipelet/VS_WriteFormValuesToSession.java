/*
 * Copies every form value in the pipeline dictionary into the current session, storing each one
 * under its form key prefixed with T_. VS_GetValueFromSession reads values back with the same
 * prefix. Without a current session it writes ErrorText and returns 2; otherwise it returns 1.
 */
package com.prirafen.cartridge.VS_ContainerCartridge.pipelet;

import com.intershop.beehive.core.pipeline.Pipelet;
import com.intershop.beehive.core.pipeline.PipelineDictionary;
import com.intershop.beehive.core.session.FWSession;
import com.intershop.beehive.core.session.IFWSession;
import com.intershop.beehive.core.util.FWLogger;
import com.intershop.beehive.core.util.IIterator;

public class VS_WriteFormValuesToSession extends Pipelet
{

	public VS_WriteFormValuesToSession()
    {

		
	}
	public int execute (PipelineDictionary dict)
    {
			IFWSession txnSession = FWSession.getCurrent();									
			if (txnSession == null)
			{
		    	FWLogger.logMessage(2, "core.StdInfo1", "Current Session is not defined!");
				dict.put("ErrorText","Current Session is not defined in VS_WriteFormValuesToSession!");
				return 2;
			}			
			String aFormKey = "";
			IIterator itr = dict.createFormKeyIterator();			
			while (itr.hasMoreElements())
			{
				aFormKey = (String)itr.nextElement();
				FWLogger.logMessage(2, "core.StdInfo1", "Reading "+aFormKey+"... ");
				// A form key "email" is stored as session object "T_email", holding whatever
				// object dict.get returns for that key.
				txnSession.putObject("T_"+aFormKey, dict.get(aFormKey));
				FWLogger.logMessage(2, "core.StdInfo1", "(T_"+aFormKey+" . "+dict.get(aFormKey)+") added to the current session.");				
			}
			//Valid call to the next follow-on Pipelet
			return 1;
    }

			
}
