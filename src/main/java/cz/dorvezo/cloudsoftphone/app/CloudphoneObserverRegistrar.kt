/*
 * Adds application startup steps on top of the inherited GUI softphone registration. The registrar
 * adds one lifecycle observer to the bundle after the parent's observers. That observer builds a
 * temporary initial context when the SDK loads and replaces it with a context created from the
 * provisioning XML. It removes the initial context one second after runtime services start and
 * registers the app's tracking implementation once persistent services are up.
 */
package cz.dorvezo.cloudsoftphone.app

import android.content.Context
import android.os.Handler
import android.os.Looper

import cz.dorvezo.cloudsoftphone.content.CloudphoneContext
import cz.dorvezo.cloudsoftphone.tracking.CloudphoneTrackingImpl
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.libsoftphone.tracking.TrackingService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.softphone.app.GuiSoftphoneObserverRegistrar
import cz.dorvezo.startup.DefaultStartupLifecycleObserver
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.ObserverRegistrar
import cz.dorvezo.startup.StartupException

open class CloudphoneObserverRegistrar : GuiSoftphoneObserverRegistrar() {

    override fun registerStartupObserver(observerBundle: ObserverRegistrar.ObserverBundle) {
        super.registerStartupObserver(observerBundle)
        // Called after super, so this observer is added after those the parent registers.
        observerBundle.add(CloudphoneStartupObserver())
    }

    private class CloudphoneStartupObserver : DefaultStartupLifecycleObserver {
        @Throws(StartupException::class)
        override fun onBeforeProvisioned(context: Context) {
            // Creates the custom context from the provisioning XML; startup fails without one
            val xml = Embryo.getService(ProvisioningService::class.java).provisioningXml
                ?: throw StartupException("Cannot start application without provisioning")

            // Runs only when provisioning XML is present, because the line above throws otherwise.
            CloudphoneContext.createContext(xml)

        }

        override fun onAfterSDKLoaded(context: Context) {
            // Initial custom context used while the SDK components start
            CloudphoneContext.createInitialContext()
        }

        override fun onAfterRuntimeServicesStarted(context: Context) {
            // Tears down the initial custom context one second after the runtime services have started
            Handler(Looper.getMainLooper()).postDelayed({
                CloudphoneContext.teardownInitialContext()
            }, 1000)
        }

        override fun onAfterPersistentServicesStarted(context: Context) {
            // Binds TrackingService to CloudphoneTrackingImpl through the constructor reference,
            // so the SDK can create the app's tracking implementation.
            SDKServices.registerServices {
                register(TrackingService::class.java, ::CloudphoneTrackingImpl)
            }
        }
    }
}
