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

    private fun installContentProviders(install: Boolean) {
        environment!!.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, install)
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        environment = (sandbox as AndroidSandbox).testEnvironment
        installContentProviders(true)
        // Each test is a new start of the app's process: forget the WorkManager that an earlier test's
        // WorkManagerInitializer made (the sandbox keeps static state), so the provider can set it up again.
        val workManager = sandbox.bootstrappedClass<Any>(Class.forName("androidx.work.impl.WorkManagerImpl"))
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            workManager.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        // The sandbox is shared: test classes on plain Robolectric go on without the providers.
        installContentProviders(false)
    }
}
