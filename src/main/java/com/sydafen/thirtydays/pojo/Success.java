/*
 * Progress record: the day position reached, plus a result flag and a fail count that a restart
 * clears.
 */
package com.sydafen.thirtydays.pojo;

public class Success {
    public int successDayNumber;
    public boolean successDayResult;
    public int successDayFailNumber;
}
