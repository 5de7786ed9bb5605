/*
 * Carries a success flag, which the complex workout screen records through markSuccess.
 */
package com.sydafen.thirtydays.events;

public class CongratsCloseEvent {
    public boolean success;
    public CongratsCloseEvent(boolean success) {
        this.success = success;
    }
}
