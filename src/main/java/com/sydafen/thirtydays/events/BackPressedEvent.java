package com.sydafen.thirtydays.events;

/**
 * Posted when back is pressed during a workout.
 *
 * Subscribed to by the ComplexWorkoutFragment
 */
public class BackPressedEvent {
}
