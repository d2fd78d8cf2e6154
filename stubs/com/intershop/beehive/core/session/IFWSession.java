/*
 * Stand-in for the commerce application server's API (not the server itself): a user's session, which stores objects by name.
 */
package com.intershop.beehive.core.session;

public interface IFWSession
{
	Object getObject(String key);
	void putObject(String key, Object value);
}
