// Stand-in for react-native-video's plugin registry: the player asks it for a media source
// factory and takes the first one that a registered plugin gives, or keeps its own on null.
package com.brentvatne.react

import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.MediaSource
import com.brentvatne.common.api.Source
import com.brentvatne.exoplayer.RNVExoplayerPlugin

class ReactNativeVideoManager private constructor() {
  private val plugins = mutableListOf<RNVExoplayerPlugin>()

  fun registerPlugin(plugin: RNVExoplayerPlugin) {
    plugins.add(plugin)
  }

  fun overrideMediaSourceFactory(
      source: Source,
      mediaSourceFactory: MediaSource.Factory,
      mediaDataSourceFactory: DataSource.Factory,
  ): MediaSource.Factory? =
      plugins.firstNotNullOfOrNull { it.overrideMediaSourceFactory(source, mediaSourceFactory, mediaDataSourceFactory) }

  companion object {
    private val instance = ReactNativeVideoManager()

    @JvmStatic fun getInstance() = instance
  }
}
