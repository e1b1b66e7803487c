// Stand-in for react-native-video's ExoPlayer plugin interface.
package com.brentvatne.exoplayer

import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import com.brentvatne.common.api.Source

interface RNVExoplayerPlugin {
  fun overrideMediaSourceFactory(
      source: Source,
      mediaSourceFactory: MediaSource.Factory,
      mediaDataSourceFactory: DataSource.Factory,
  ): MediaSource.Factory?

  fun onInstanceCreated(id: String, player: ExoPlayer)

  fun onInstanceRemoved(id: String, player: ExoPlayer)
}
