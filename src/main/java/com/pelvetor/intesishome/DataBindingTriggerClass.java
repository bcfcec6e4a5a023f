/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.pelvetor.intesishome;

public class DataBindingTriggerClass {
}
