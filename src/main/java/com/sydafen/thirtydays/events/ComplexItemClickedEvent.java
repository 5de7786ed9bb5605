/*
 * Empty event; the clicked exercise index travels in ComplexWorkout's shared exerciseNumber.
 */
package com.sydafen.thirtydays.events;

public class ComplexItemClickedEvent {
}
