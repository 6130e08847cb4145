/*
 * Result holder: success starts true and is set false on failure, and tipInfo carries the reply or
 * an error message.
 */
package com.jalnevo.jar.plugin.mspcommand;

public class StatusReturn {
	public boolean success = true;
	public String tipInfo = null;
}
