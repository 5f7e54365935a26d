package com.dordetec.m7citizensecurity.java;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. The app ships Apache HttpClient 4.5 (GeoLocListener,
 * RepeatingAlarm, Funciones.postHTTPURL), while android-all still carries Android's old copy of a
 * few org.apache.http classes: those come from the app's class path, as on a device where the
 * legacy library is not loaded.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric reuses a sandbox whose configuration equals this one, and equals() ignores
        // the packages not acquired: the class named too keeps this sandbox apart from the default
        // one that a RobolectricTestRunner class run earlier in the same JVM made.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
