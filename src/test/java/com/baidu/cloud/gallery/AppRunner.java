package com.baidu.cloud.gallery;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app in Robolectric, its host here. org.apache.http stays outside the sandbox, so the
 * served httpclient 4.5 wins over the few classes of that package that android-all holds; the
 * server replacement (package server) stays outside too, so one copy serves every test.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("server.")
                // the voice engine loads a native library in a static block: Robolectric skips that in instrumented code
                .addInstrumentedPackage("com.baidu.voicerecognition.")
                .build();
    }
}
