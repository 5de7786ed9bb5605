package com.sydafen.thirtydays.events;

/**
 * Posted when the how-to menu item is selected
 */
public class HowToClickedEvent {

    /**
     * Filled from plan.link by AddWorkoutDetailFragment and passed on unchecked.
     */
    public String link;

    public HowToClickedEvent(String link) {
        this.link = link;
    }
}
