/*
 * Loads the localized strings for this package from the messages bundle into the public static
 * fields below when the class is first used; each field name must match a key in that bundle.
 */
package com.e1c.langtool.internal.stat;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.e1c.langtool.internal.stat.messages"; //$NON-NLS-1$
    
    private Messages() {
        // Not instantiable
    }
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String AsyncRecomputer_Recompute;
    public static String ComputerEngineImpl_Statistic_computer_job;
}
