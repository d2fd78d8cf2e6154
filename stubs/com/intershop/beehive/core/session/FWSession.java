/*
 * Stand-in for the commerce application server's API (not the server itself): the session and the current one.
 * There is no current session until the server sets one with setCurrent.
 */
package com.intershop.beehive.core.session;

import java.util.Hashtable;

public class FWSession implements IFWSession
{
	private static IFWSession current;
	protected Hashtable<String, Object> objects = new Hashtable<String, Object>();

	public static IFWSession getCurrent() { return current; }
	public static void setCurrent(IFWSession session) { current = session; }
	public Object getObject(String key) { return objects.get(key); }
	public void putObject(String key, Object value) { objects.put(key, value); }
}
