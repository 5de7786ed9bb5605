/*
 * Event carrying the clicked list position as a plain int index.
 */
package com.sydafen.thirtydays.events;

public class SequenceWorkoutPlanItemClickedEvent {
    public int positionClicked;

    public SequenceWorkoutPlanItemClickedEvent(int positionClicked) {
        this.positionClicked = positionClicked;
    }
}
