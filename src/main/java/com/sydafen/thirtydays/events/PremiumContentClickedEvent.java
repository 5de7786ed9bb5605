/*
 * Empty event, posted when a premium item is tapped and the purchased flag is not set.
 */
package com.sydafen.thirtydays.events;

public class PremiumContentClickedEvent {
}
