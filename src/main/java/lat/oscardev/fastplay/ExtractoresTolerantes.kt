/*
 * Builds the extractor list for progressive playback. A custom MPEG-TS extractor comes first,
 * followed by every default extractor, in both the plain and the URI-and-headers variants. That TS
 * extractor takes its stream readers from FabricaDeLectoresTolerante.
 */
package lat.oscardev.fastplay

import android.net.Uri
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.ts.TsExtractor

/**
 * Extractores de medios por defecto, salvo la lectura de MPEG-TS ("flujo de transporte"), donde
 * se usan lectores tolerantes (marca de tiempo estable).
 */
class ExtractoresTolerantes : ExtractorsFactory {

    private val porDefecto = DefaultExtractorsFactory()

    /**
     * Builds a new TsExtractor on each call, so every returned array owns its instance. It runs in
     * single-PMT mode, emits subtitle data raw instead of parsing it, and starts timestamp
     * adjustment at zero.
     */
    private fun transporte(): Extractor =
        TsExtractor(
            TsExtractor.MODE_SINGLE_PMT,
            TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA,
            SubtitleParser.Factory.UNSUPPORTED,
            TimestampAdjuster(0L),
            FabricaDeLectoresTolerante(),
            TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES,
        )

    /**
     * The TS extractor sits at index 0, ahead of the default ones.
     */
    override fun createExtractors(): Array<Extractor> = arrayOf(transporte(), *porDefecto.createExtractors())

    override fun createExtractors(
        uri: Uri,
        cabeceras: Map<String, List<String>>,
    ): Array<Extractor> = arrayOf(transporte(), *porDefecto.createExtractors(uri, cabeceras))
}
