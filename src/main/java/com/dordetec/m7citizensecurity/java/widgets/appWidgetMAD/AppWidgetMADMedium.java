/*
 * Empty subclass that reuses the MAD widget update behaviour unchanged.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetMAD;

public class AppWidgetMADMedium extends AppWidgetMADProvider {
}
