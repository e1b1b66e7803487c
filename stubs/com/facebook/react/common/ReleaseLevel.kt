// Stand-in for React Native's ReleaseLevel.
package com.facebook.react.common

/**
 * Only STABLE here.
 */
enum class ReleaseLevel { STABLE }
