/*
 * Event carrying the clicked list position as a plain int index.
 */
package com.sydafen.thirtydays.events;

public class WorkoutPlanItemClickedEvent {
    public int positionClicked;

    public WorkoutPlanItemClickedEvent(int positionClicked) {
        this.positionClicked = positionClicked;
    }
}
