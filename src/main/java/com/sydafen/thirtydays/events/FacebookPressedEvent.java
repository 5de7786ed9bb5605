/*
 * Event carrying one int, secondsReps, set once by its constructor.
 */
package com.sydafen.thirtydays.events;

public class FacebookPressedEvent {
    public int secondsReps;

    public FacebookPressedEvent(int secondsReps) {
        this.secondsReps = secondsReps;
    }
}
