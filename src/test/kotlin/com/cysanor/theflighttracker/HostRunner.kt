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
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        // each test is a new process: WorkManager's initializer starts it again
        val work = sandbox.robolectricClassLoader.loadClass("androidx.work.impl.WorkManagerImpl")
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) work.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
