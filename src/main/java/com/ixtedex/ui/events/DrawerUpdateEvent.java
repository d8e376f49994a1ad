/*
 * Event object that carries only the internal id of a drawer item.
 */
package com.ixtedex.ui.events;

public class DrawerUpdateEvent {
	public final String internalId;
	public DrawerUpdateEvent(String internalId){
		this.internalId = internalId;
	}
}
