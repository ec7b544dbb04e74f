/*
 * Declares an empty class with no fields or methods.
 */
package com.samsung.ha.led.samsung.activity;

public class ActivitiyConnect {
}
