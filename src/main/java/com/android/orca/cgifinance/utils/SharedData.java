/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.orca.cgifinance.utils;

public class SharedData {
}
