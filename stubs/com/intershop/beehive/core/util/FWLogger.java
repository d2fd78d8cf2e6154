/*
 * Stand-in for the commerce application server's API (not the server itself): its logger.
 * Prints each message as "level key message" on System.out.
 */
package com.intershop.beehive.core.util;

public class FWLogger
{
	public static void logMessage(int level, String key, String message)
	{
		System.out.println(level + " " + key + " " + message);
	}
}
