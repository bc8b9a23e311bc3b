/*
 * Runs tests under Robolectric and changes only the class-loader configuration built for each test
 * method.
 */
package com.lorrarex.doraemon;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, sharing the backend stand-in (com.lorrarex.doraemon.stub) with the JVM
 * outside the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration and only excludes the stub package, so its
        // classes come from the outer JVM loader and their static state is shared with code
        // outside the sandbox rather than loaded again inside it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.lorrarex.doraemon.stub")
                .build();
    }
}
