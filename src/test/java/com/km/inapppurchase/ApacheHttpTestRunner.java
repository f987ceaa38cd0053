package com.km.inapppurchase;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with Apache HttpClient as a phone's legacy library has it whole: the android-all jar
 * holds only a few older org.apache.http classes (its SSLSocketFactory lacks the interface that
 * httpclient 4.5 calls), so the sandbox leaves that package to the class path, where httpclient's
 * own classes come first.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {

    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // Sandboxes are shared between equal configurations, and equality counts classes,
                // not packages: naming a class too keeps this sandbox apart from the others.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
