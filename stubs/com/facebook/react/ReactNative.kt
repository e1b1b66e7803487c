// Stand-in for React Native's application side: its JavaScript runtime, native libraries and
// renderer cannot run on the JVM, so there is nothing here for them to load.
package com.facebook.react

import android.app.Application
import android.content.Context

interface ReactPackage

/** The list that autolinking generates at build time; no native package is linked here. */
class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage> = arrayListOf()
}

class ReactHost(val packages: List<ReactPackage>)

interface ReactApplication {
  val reactHost: ReactHost
}

object ReactNativeApplicationEntryPoint {
  @JvmStatic fun loadReactNative(context: Context) {}
}
