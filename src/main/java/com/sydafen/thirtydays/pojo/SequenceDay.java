/*
 * Plain holder for one named step of a sequence and its seconds.
 */
package com.sydafen.thirtydays.pojo;

public class SequenceDay {
    public String name;
    public int seconds;
}
