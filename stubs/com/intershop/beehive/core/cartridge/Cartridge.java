/*
 * Stand-in for the commerce application server's API (not the server itself): a cartridge's base.
 * The server creates the cartridge and calls its start-up methods in order, shutdown() at the end;
 * each reports success.
 */
package com.intershop.beehive.core.cartridge;

public class Cartridge
{
	public boolean onPreStartup() { return true; }
	public boolean onPowertierInit() { return true; }
	public boolean onPostStartup() { return true; }
	public boolean shutdown() { return true; }
}
