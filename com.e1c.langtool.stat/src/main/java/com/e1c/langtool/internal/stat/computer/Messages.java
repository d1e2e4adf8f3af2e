/*
 * Holds localized strings for the metric titles and descriptions. NLS.initializeMessages fills
 * each public static field from the bundle named by BUNDLE_NAME when the class loads, matching
 * keys by field name. A renamed field therefore needs its bundle key renamed too.
 */
package com.e1c.langtool.internal.stat.computer;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.e1c.langtool.internal.stat.computer.messages"; //$NON-NLS-1$

	public static String CountInterfacePlaceMetricComputer_Title;
	public static String CountInterfacePlaceMetricComputer_Description;
	public static String CountInterfaceModelPlaceMetricComputer_Title;
	public static String CountInterfaceModelPlaceMetricComputer_Description;
	public static String CountModelPlaceMetricComputer_Title;
	public static String CountModelPlaceMetricComputer_Description;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the holder is never instantiated; only its static fields are used.
	 */
	private Messages()
	{}
}
