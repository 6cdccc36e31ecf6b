/*
 * Registers the GUI build's services: the ServiceBundle handed over at startup receives, for each
 * service interface class, a lambda that constructs the matching implementation. Consumers then
 * look services up by interface and never name the implementation class.
 */
package cz.dorvezo.app

import android.content.Context

import cz.dorvezo.adc.DebugBroadcastNativeBridge
import cz.dorvezo.adc.DebugBroadcastNativeBridgeImpl
import cz.dorvezo.adc.SendSipLogToADCService
import cz.dorvezo.adc.SendSipLogToADCServiceImpl
import cz.dorvezo.appinterface.GuiAppInterfaceService
import cz.dorvezo.appinterface.GuiAppInterfaceServiceImpl
import cz.dorvezo.browser.UrlCommandService
import cz.dorvezo.browser.UrlCommandServiceImpl
import cz.dorvezo.content.CallActionSheetService
import cz.dorvezo.content.CallActionSheetServiceImpl
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.EmptyDeeplinkServiceImpl
import cz.dorvezo.lifecycle.ComponentCallbacksService
import cz.dorvezo.lifecycle.ComponentCallbacksServiceImpl
import cz.dorvezo.network.NetworkService
import cz.dorvezo.network.NetworkServiceImpl
import cz.dorvezo.notification.LocationNotificationService
import cz.dorvezo.notification.LocationNotificationServiceGuiImpl
import cz.dorvezo.providers.ProvidersInfoService
import cz.dorvezo.providers.ProvidersInfoServiceImpl
import cz.dorvezo.startup.ServiceRegistrar

class GuiServiceRegistrar : ServiceRegistrar {

    /**
     * Each call pairs one interface KClass with a factory lambda. None of these lambdas takes
     * arguments or captures anything, including the given context.
     */
    override fun registerServices(context: Context, serviceBundle: ServiceRegistrar.ServiceBundle) {
        // Swapping an implementation only means changing the lambda on its line, because the
        // interface class stays the key.
        serviceBundle(CallActionSheetService::class) { CallActionSheetServiceImpl() }
        serviceBundle(ComponentCallbacksService::class) { ComponentCallbacksServiceImpl() }
        serviceBundle(UrlCommandService::class) { UrlCommandServiceImpl() }
        serviceBundle(SendSipLogToADCService::class) { SendSipLogToADCServiceImpl() }
        serviceBundle(DebugBroadcastNativeBridge::class) { DebugBroadcastNativeBridgeImpl() }
        serviceBundle(NetworkService::class) { NetworkServiceImpl() }
        serviceBundle(ProvidersInfoService::class) { ProvidersInfoServiceImpl() }
        serviceBundle(LocationNotificationService::class) { LocationNotificationServiceGuiImpl() }
        serviceBundle(GuiAppInterfaceService::class) { GuiAppInterfaceServiceImpl() }
        // The deeplink interface is bound to EmptyDeeplinkServiceImpl in this registrar.
        serviceBundle(DeeplinkService::class) { EmptyDeeplinkServiceImpl() }
    }
}
