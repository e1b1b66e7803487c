// Stand-in for React Native's default New Architecture entry point and activity delegate.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE
  val fabricEnabled: Boolean = true
}

/**
 * fabricEnabled is ignored here.
 */
open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
