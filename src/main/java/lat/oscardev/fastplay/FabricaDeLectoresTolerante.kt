package lat.oscardev.fastplay

import android.util.SparseArray
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.extractor.ts.H264Reader
import androidx.media3.extractor.ts.PesReader
import androidx.media3.extractor.ts.SeiReader
import androidx.media3.extractor.ts.TsExtractor
import androidx.media3.extractor.ts.TsPayloadReader

/**
 * Usa la fábrica por defecto de MPEG-TS para todos los flujos salvo el vídeo H.264/AVC, cuyo
 * lector se envuelve en [LectorConMarcaEstable].
 */
@OptIn(UnstableApi::class)
class FabricaDeLectoresTolerante : TsPayloadReader.Factory {

    private val porDefecto = DefaultTsPayloadReaderFactory()

    override fun createInitialPayloadReaders(): SparseArray<TsPayloadReader> =
        porDefecto.createInitialPayloadReaders()

    override fun createPayloadReader(streamType: Int, esInfo: TsPayloadReader.EsInfo): TsPayloadReader? {
        // Every stream type other than H.264 goes to the default factory, including a null result
        // for types it does not support.
        if (streamType != TsExtractor.TS_STREAM_TYPE_H264) return porDefecto.createPayloadReader(streamType, esInfo)

        val h264 =
            H264Reader(
                SeiReader(emptyList(), "video/mp2t"),
                true,
                false,
                "video/mp2t",
            )
        // The wrapper sits between the PES reader and the H.264 reader, so it sees the PES
        // timestamps before the H.264 reader does.
        return PesReader(LectorConMarcaEstable(h264))
    }
}
