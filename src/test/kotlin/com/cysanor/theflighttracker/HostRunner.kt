package com.cysanor.theflighttracker

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the host that starts the app: like Android, it installs the manifest's content
 * providers (FirebaseInitProvider, WorkManagerInitializer, PicassoProvider) before App.onCreate.
 * Plain Robolectric leaves them out.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private var environment: Any? = null

    private fun installContentProviders(install: Boolean) =
        environment!!.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, install)

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // WorkManager keeps its instance in a static field, which the tests sharing this sandbox share
        // too: each start of the app begins without one, as a new process does.
        val workManager = sandbox.robolectricClassLoader.loadClass("androidx.work.impl.WorkManagerImpl")
        workManager.getMethod("setDelegate", workManager).invoke(null, null)
        environment = (sandbox as AndroidSandbox).testEnvironment
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        // The sandbox's environment is shared: tests on plain Robolectric go on without the providers.
        installContentProviders(false)
    }
}
