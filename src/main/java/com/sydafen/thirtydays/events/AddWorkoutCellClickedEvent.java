/*
 * Event object carrying one Plan, set once by its constructor.
 */
package com.sydafen.thirtydays.events;

import com.sydafen.thirtydays.pojo.Plan;

public class AddWorkoutCellClickedEvent {
    public Plan plan;

    public AddWorkoutCellClickedEvent(Plan plan) {
        this.plan = plan;
    }
}
