/*
 * Empty subclass that reuses the M7Pass widget update behaviour unchanged.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetM7Pass;

public class AppWidgetSmall_M7Pass extends M7PassWidgetProvider {
}
