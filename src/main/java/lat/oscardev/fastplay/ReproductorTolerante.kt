package lat.oscardev.fastplay

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import com.brentvatne.common.api.Source
import com.brentvatne.exoplayer.RNVExoplayerPlugin

@OptIn(UnstableApi::class)
object ReproductorTolerante : RNVExoplayerPlugin {
    /**
     * Devuelve la fábrica de medios con los extractores tolerantes, o null si no puede. Throwable y
     * no Exception: los errores de enlace (NoClassDefFoundError) no son Exception y se escaparían.
     */
    override fun overrideMediaSourceFactory(
        source: Source,
        mediaSourceFactory: MediaSource.Factory,
        mediaDataSourceFactory: DataSource.Factory,
    ): MediaSource.Factory? =
        try {
            // Only progressive and HLS sources are replaced; returning null leaves the player's
            // own factory in use.
            when (mediaSourceFactory) {
                is ProgressiveMediaSource.Factory ->
                    ProgressiveMediaSource
                        .Factory(mediaDataSourceFactory, ExtractoresTolerantes())
                // HLS: extractores por defecto, permitiendo fotogramas clave que no son IDR.
                is HlsMediaSource.Factory ->
                    mediaSourceFactory
                        .setExtractorFactory(DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, false))
                else -> null
            }
        } catch (_: Throwable) {
            // Any failure here falls back to the default factory instead of crashing the player.
            null
        }

    /**
     * These hooks are required by the plugin interface and intentionally do nothing for each
     * player instance.
     */
    override fun onInstanceCreated(
        id: String,
        player: ExoPlayer,
    ) {}

    override fun onInstanceRemoved(
        id: String,
        player: ExoPlayer,
    ) {}
}
