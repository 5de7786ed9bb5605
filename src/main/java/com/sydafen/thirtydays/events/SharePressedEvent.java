/*
 * Event carrying one int, secondsReps, set once by its constructor.
 */
package com.sydafen.thirtydays.events;

public class SharePressedEvent {
    public int secondsReps;

    public SharePressedEvent(int secondsReps) {
        this.secondsReps = secondsReps;
    }
}
