/*
 * Event carrying a single int number, set once by its constructor.
 */
package com.sydafen.thirtydays.events;

public class NumberDialogSetEvent {
    public int number;

    public NumberDialogSetEvent(int number) {
        this.number = number;
    }
}
