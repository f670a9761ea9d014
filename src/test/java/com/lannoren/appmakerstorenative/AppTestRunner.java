package com.lannoren.appmakerstorenative;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that org.apache.http comes from the class path (httpclient 4.5)
 * rather than from android-all, which holds a few older classes of that package (the framework's
 * leftovers) that break httpclient's connections.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // card.io's classes (PayPal's card scanner) carry no stack map frames, which the JVM
                // requires; instrumented, they get them
                .addInstrumentedPackage("io.card")
                .build();
    }
}
