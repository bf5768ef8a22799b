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
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // WorkManager keeps its instance and constraint trackers in static fields, which outlive a
        // test's application (its initializer would refuse to run again): each test starts without.
        mapOf("androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance"),
            "androidx.work.impl.constraints.trackers.Trackers" to listOf("sInstance")).forEach { (name, fields) ->
            val type = sandbox.robolectricClassLoader.loadClass(name)
            fields.forEach { type.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        }
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
