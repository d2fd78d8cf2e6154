/*
 * Stand-in for the commerce application server's API (not the server itself): thrown by a pipelet's init().
 */
package com.intershop.beehive.core.pipeline;

public class PipelineInitializationException extends Exception
{
}
