/*
 * Empty base class that each of the event types shown extends.
 */
package com.beltadex.magicen.adr.model.event;

public class AbsEvent {
}
