package com.cysanor.theflighttracker

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the host that starts the app: like Android, it installs the manifest's content
 * providers (FirebaseInitProvider, WorkManagerInitializer, ProcessLifecycleOwnerInitializer, PicassoProvider) before App.onCreate,
 * which plain Robolectric leaves out. Robolectric keeps one class loader for many tests; Android
 * starts each run in a new process, so the process-wide singletons of the libraries and of the
 * app's databases are dropped after each test.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private lateinit var sandbox: Sandbox

    private fun installContentProviders(install: Boolean) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, install)
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        this.sandbox = sandbox
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val loader = sandbox.robolectricClassLoader
        loader.loadClass("androidx.work.impl.WorkManagerImpl").declaredFields
            .filter { it.name == "sDelegatedInstance" || it.name == "sDefaultInstance" }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // and its constraint trackers (the network state is read from the test's device)
        loader.loadClass("androidx.work.impl.constraints.trackers.Trackers").getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        loader.loadClass("com.google.firebase.FirebaseApp").getMethod("clearInstancesForTest").invoke(null)
        for (database in listOf("MyFlightsDatabase", "StaticFlightInfoDatabase")) {
            val companion = loader.loadClass("com.cysanor.theflighttracker.database.$database").getField("Companion").get(null)
            companion.javaClass.getMethod("removeInstance").invoke(companion)
        }
        super.afterTest(method, bootstrappedMethod)
    }

    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        // The sandbox's environment is shared: tests on plain Robolectric go on without the providers.
        installContentProviders(false)
    }
}
