/*
 * Stand-in for the commerce application server's API (not the server itself): the pipeline dictionary.
 * It keeps its plain entries and the request's form values (Strings) apart; get finds either,
 * a plain entry first.
 */
package com.intershop.beehive.core.pipeline;

import com.intershop.beehive.core.util.FWIterator;
import com.intershop.beehive.core.util.IIterator;
import java.util.Hashtable;

public class PipelineDictionary
{
	protected Hashtable<String, Object> entries = new Hashtable<String, Object>();
	protected Hashtable<String, String> formValues = new Hashtable<String, String>();

	public Object get(String key)
	{
		Object value = entries.get(key);
		return value != null ? value : formValues.get(key);
	}
	public void put(String key, Object value) { entries.put(key, value); }
	public void putFormValue(String key, String value) { formValues.put(key, value); }
	public IIterator createKeyIterator() { return new FWIterator(entries.keys()); }
	public IIterator createFormKeyIterator() { return new FWIterator(formValues.keys()); }
}
