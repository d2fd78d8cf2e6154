/*
 * Stand-in for the commerce application server's API (not the server itself): its hashtable, here a pipelet's configuration (name to value).
 */
package com.intershop.beehive.core.util;

import java.util.Hashtable;

public class FWHashtable extends Hashtable<Object, Object>
{
}
