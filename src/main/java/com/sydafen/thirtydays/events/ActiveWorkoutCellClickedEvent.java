/*
 * Event object that carries one Workout, set by its constructor, to its receivers.
 */
package com.sydafen.thirtydays.events;

import com.sydafen.thirtydays.pojo.Workout;

public class ActiveWorkoutCellClickedEvent {
    public Workout workout;

    public ActiveWorkoutCellClickedEvent(Workout workout) {
        this.workout = workout;
    }
}
