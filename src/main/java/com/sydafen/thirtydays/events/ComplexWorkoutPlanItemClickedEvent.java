/*
 * Event carrying the clicked list position as a plain int index.
 */
package com.sydafen.thirtydays.events;

public class ComplexWorkoutPlanItemClickedEvent {
    public int positionClicked;

    public ComplexWorkoutPlanItemClickedEvent(int positionClicked) {
        this.positionClicked = positionClicked;
    }
}
