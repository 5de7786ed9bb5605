/*
 * Empty marker event with no fields; only its type is delivered.
 */
package com.sydafen.thirtydays.events;

public class MarkCompleteEvent {
}
