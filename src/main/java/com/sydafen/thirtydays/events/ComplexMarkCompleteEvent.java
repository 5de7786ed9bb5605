/*
 * Empty event; on receiving it, the complex workout screen asks whether to mark the day complete.
 */
package com.sydafen.thirtydays.events;

public class ComplexMarkCompleteEvent {
}
