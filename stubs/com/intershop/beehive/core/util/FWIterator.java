/*
 * Stand-in for the commerce application server's API (not the server itself): its iterator, here over an Enumeration.
 */
package com.intershop.beehive.core.util;

import java.util.Enumeration;

public class FWIterator implements IIterator
{
	protected Enumeration<?> e;

	public FWIterator(Enumeration<?> e) { this.e = e; }
	public boolean hasMoreElements() { return e.hasMoreElements(); }
	public Object nextElement() { return e.nextElement(); }
}
