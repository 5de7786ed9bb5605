/*
 * Lazily creates one Otto Bus on the first request and returns that same instance from then on, so
 * posters and subscribers always meet on it.
 */
package com.sydafen.thirtydays.events;

import com.squareup.otto.Bus;

/**
 * Holds the app's one Otto bus; activities, fragments and dialogs post and subscribe on it.
 */
public class OttoManager {

    private static Bus bus;

    public static Bus getInstance() {
        if (bus == null) bus = new Bus();
        return bus;
    }
}
