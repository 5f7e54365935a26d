/*
 * Empty subclass that reuses the VG widget update behaviour unchanged.
 */
package com.dordetec.m7citizensecurity.java.widgets.appWidgetVG;

public class AppWidgetMedium_VG extends VGWidgetProvider {
}
