/*
 * Empty event; the premium add-workout list shown here redraws its adapter when it arrives.
 */
package com.sydafen.thirtydays.events;

public class PurchaseCompleteEvent {
}
