/*
 * Stand-in for the commerce application server's API (not the server itself): its iterator type.
 */
package com.intershop.beehive.core.util;

public interface IIterator
{
	boolean hasMoreElements();
	Object nextElement();
}
