/*
 * Shared constants: weekday name strings and a SHOW_RESPONSE code of zero.
 */
package com.altevia.phone.util.net;

public interface ConstantInterface {
    String MONDAY = "MONDAY";
    String TUESDAY = "TUESDAY";
    String WEDNESDAY = "WEDNESDAY";
    String THURSDAY = "THURSDAY";
    String FRIDAY = "FRIDAY";
    String SATURDAY = "SATURDAY";
    String SUNDAY = "SUNDAY";
    int SHOW_RESPONSE = 0;
}
