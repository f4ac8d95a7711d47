/*
 * Plain holder for a device's registration time and its active and sandbox flags.
 */
package com.zenneto.lib.cloudnotification.model;

import java.util.Date;

public class DeviceStatus {
	public Date whenRegistered;
	public boolean isActive;
	public boolean isSandbox;
}
