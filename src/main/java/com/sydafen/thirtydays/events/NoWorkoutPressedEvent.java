/*
 * Empty marker event with no fields; its type alone is the message.
 */
package com.sydafen.thirtydays.events;

public class NoWorkoutPressedEvent {
}
