/*
 * Registers the softphone GUI's services on top of the base GUI set, where each serviceBundle call
 * maps a service type's KClass to a lambda that produces its implementation. registerServices runs
 * the parent registration first, then adds push, provisioning, telecom, notification, call,
 * overlay, deeplink, wizard, font and reset services. Three notification interfaces share one
 * lazily made instance, and the native call log provider is bound only when a device check passes.
 * The class is open, so a subclass can override registerServices and extend this set by calling it
 * through super.
 */
package cz.dorvezo.softphone.app

import android.content.Context

import cz.dorvezo.app.GuiServiceRegistrar
import cz.dorvezo.deeplink.ActivityRouterService
import cz.dorvezo.deeplink.DeeplinkDispatcherService
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.GuiSoftphoneActivityRouterServiceImpl
import cz.dorvezo.deeplink.GuiSoftphoneDeeplinkDispatcherServiceImpl
import cz.dorvezo.font.FontService
import cz.dorvezo.lifecycle.ResetService
import cz.dorvezo.notification.GuiNotificationService
import cz.dorvezo.notification.NotificationsChannelsService
import cz.dorvezo.provisioning.PreferenceKeyService
import cz.dorvezo.provisioning.ProvisioningService
import cz.dorvezo.provisioning.SDKListenersService
import cz.dorvezo.push.PushService
import cz.dorvezo.softphone.call.GuiCallHandler
import cz.dorvezo.softphone.call.NativeCallLogProvider
import cz.dorvezo.softphone.call.TogetherStateService
import cz.dorvezo.softphone.call.TogetherStateServiceImpl
import cz.dorvezo.softphone.chime.notification.ChimeNotificationService
import cz.dorvezo.softphone.deeplink.DeeplinkServiceImpl
import cz.dorvezo.softphone.font.FontServiceImpl
import cz.dorvezo.softphone.lifecycle.ResetServiceImpl
import cz.dorvezo.softphone.message.handler.MessageHandler
import cz.dorvezo.softphone.notification.SoftphoneNotificationService
import cz.dorvezo.softphone.notification.channel.ChannelManager
import cz.dorvezo.softphone.notification.channel.GuiSoftphoneNotificationsChannelsServiceImpl
import cz.dorvezo.softphone.notification.channel.impl.ChannelManagerImpl
import cz.dorvezo.softphone.notification.impl.CommonNotificationServiceImpl
import cz.dorvezo.softphone.overlay.InCallOverlayService
import cz.dorvezo.softphone.overlay.InCallOverlayServiceImpl
import cz.dorvezo.softphone.provisioning.GuiSoftphoneProvisioningServiceImpl
import cz.dorvezo.softphone.provisioning.GuiSoftphoneSDKListenersServiceImpl
import cz.dorvezo.softphone.provisioning.PreferenceKeyServiceImpl
import cz.dorvezo.softphone.push.GoogleServicesJsonChangeDetector
import cz.dorvezo.softphone.push.GoogleServicesJsonChangeDetectorImpl
import cz.dorvezo.softphone.push.PushHandlerOwner
import cz.dorvezo.softphone.push.PushHandlerOwnerImpl
import cz.dorvezo.softphone.push.PushServiceImpl
import cz.dorvezo.softphone.push.PushTokenChangeNotifier
import cz.dorvezo.softphone.push.PushTokenChangeNotifierImpl
import cz.dorvezo.softphone.telecom.PhoneAccountServiceImpl
import cz.dorvezo.softphone.util.RecordingPlayer
import cz.dorvezo.startup.ServiceRegistrar
import cz.dorvezo.telecom.PhoneAccountService
import cz.dorvezo.wizard.GuiSoftphoneWizardFragmentServiceImpl
import cz.dorvezo.wizard.WizardFragmentService

/**
 * Defines what services are available in Softphone GUI application.
 */
open class GuiSoftphoneServiceRegistrar : GuiServiceRegistrar() {
    /**
     * Silences the static-analysis method-length check, since this method is one flat list of
     * registrations.
     */
    @Suppress("LongMethod")
    override fun registerServices(
        context: Context,
        serviceBundle: ServiceRegistrar.ServiceBundle,
    ) {
        // Adds the parent's bindings before the softphone ones below.
        super.registerServices(context, serviceBundle)

        // Each lambda here builds a fresh implementation every time it is invoked.
        serviceBundle(PushService::class) { PushServiceImpl() }
        serviceBundle(GoogleServicesJsonChangeDetector::class) { GoogleServicesJsonChangeDetectorImpl() }
        serviceBundle(PushTokenChangeNotifier::class) { PushTokenChangeNotifierImpl() }
        serviceBundle(PushHandlerOwner::class) { PushHandlerOwnerImpl() }
        serviceBundle(SDKListenersService::class) { GuiSoftphoneSDKListenersServiceImpl() }
        serviceBundle(PreferenceKeyService::class) { PreferenceKeyServiceImpl() }
        // This binding obtains its implementation from a create() factory method rather than a
        // constructor.
        serviceBundle(PhoneAccountService::class) { PhoneAccountServiceImpl.create() }
        serviceBundle(ActivityRouterService::class) { GuiSoftphoneActivityRouterServiceImpl() }
        // The lambda captures the Context passed to registerServices, so the ChannelManagerImpl it
        // creates is bound to that same context.
        serviceBundle(ChannelManager::class) { ChannelManagerImpl(context) }
        
        // One lazily created CommonNotificationServiceImpl is shared by the notification services below.
        val commonNotificationService = lazy { CommonNotificationServiceImpl() }
        // Kotlin's lazy is synchronized by default, so whichever of these three factories runs
        // first creates the instance, and the other two return that same object.
        serviceBundle(SoftphoneNotificationService::class) { commonNotificationService.value }
        serviceBundle(ChimeNotificationService::class) { commonNotificationService.value }
        serviceBundle(GuiNotificationService::class) { commonNotificationService.value }

        serviceBundle(NotificationsChannelsService::class) { GuiSoftphoneNotificationsChannelsServiceImpl() }
        // GuiCallHandler, MessageHandler and RecordingPlayer are registered under their own
        // concrete class rather than under a separate interface.
        serviceBundle(GuiCallHandler::class) { GuiCallHandler() }
        serviceBundle(MessageHandler::class) { MessageHandler() }
        serviceBundle(InCallOverlayService::class) { InCallOverlayServiceImpl() }
        serviceBundle(RecordingPlayer::class) { RecordingPlayer() }
        serviceBundle(TogetherStateService::class) { TogetherStateServiceImpl() }

        // NativeCallLogProvider is only registered if it is available.
        if (NativeCallLogProvider.isAvailable(context)) {
            // The availability check runs once, during registration. When it fails, no factory for
            // NativeCallLogProvider is added at all.
            serviceBundle(NativeCallLogProvider::class) { NativeCallLogProvider() }
        }
        serviceBundle(WizardFragmentService::class) { GuiSoftphoneWizardFragmentServiceImpl() }
        serviceBundle(DeeplinkDispatcherService::class) { GuiSoftphoneDeeplinkDispatcherServiceImpl() }
        serviceBundle(FontService::class) { FontServiceImpl() }
        serviceBundle(DeeplinkService::class) { DeeplinkServiceImpl() }
        serviceBundle(ResetService::class) { ResetServiceImpl() }
        serviceBundle(ProvisioningService::class) { GuiSoftphoneProvisioningServiceImpl() }
    }
}
