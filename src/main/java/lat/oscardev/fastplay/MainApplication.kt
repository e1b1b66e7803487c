/*
 * Sets up the app's React Native host, built lazily from the autolinked package list. On creation
 * it sets the release level, loads React Native, registers the tolerant player plugin with the
 * video manager, and hands lifecycle events to Expo's dispatcher.
 */
package lat.oscardev.fastplay

import android.app.Application
import android.content.res.Configuration
import com.brentvatne.react.ReactNativeVideoManager
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked yet can be added manually here.
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE", and the fallback is also STABLE, so both paths set the
    // same level.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    loadReactNative(this)
    // Se registra antes de que arranque ningún reproductor.
    ReactNativeVideoManager.getInstance().registerPlugin(ReproductorTolerante)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // The new configuration is forwarded to Expo only after the platform has handled it.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
