/*
 * Supplies the MPEG-TS payload readers and passes every stream type except H.264 to the default
 * factory. For H.264 it builds the reader chain itself: an H264Reader with a SEI reader for closed
 * captions, wrapped in LectorConMarcaEstable, inside a PesReader. The caption formats for the SEI
 * reader come from the stream's descriptor bytes.
 */
package lat.oscardev.fastplay

import android.util.SparseArray
import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.CodecSpecificDataUtil
import androidx.media3.common.util.ParsableByteArray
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
        // Other stream types get whatever the default factory returns, including null for types it
        // does not handle.
        if (streamType != TsExtractor.TS_STREAM_TYPE_H264) return porDefecto.createPayloadReader(streamType, esInfo)

        // The flags allow non-IDR keyframes and turn access-unit detection off.
        val h264 =
            H264Reader(
                SeiReader(formatosDeSubtitulos(esInfo), MimeTypes.VIDEO_MP2T),
                true,
                false,
                MimeTypes.VIDEO_MP2T,
            )
        // PesReader parses each PES header and reports its timestamp through packetStarted. The
        // wrapper substitutes a timestamp there when none is set.
        return PesReader(LectorConMarcaEstable(h264))
    }

    /**
     * Los subtítulos CEA-608/708 que declara el descriptor de servicio de subtítulos (0x86) del
     * flujo, como los lee la fábrica por defecto; sin descriptor no hay ninguno.
     */
    private fun formatosDeSubtitulos(esInfo: TsPayloadReader.EsInfo): List<Format> {
        val datos = ParsableByteArray(esInfo.descriptorBytes)
        // If there are no descriptor bytes, or none with tag 0x86, the list stays empty.
        var formatos = emptyList<Format>()
        // Each descriptor is a tag byte, a length byte and a body of that length.
        while (datos.bytesLeft() > 0) {
            val etiqueta = datos.readUnsignedByte()
            val largo = datos.readUnsignedByte()
            // The end offset is taken before the body is read, so the cursor always lands on the
            // next descriptor, however much of the body was parsed.
            val siguiente = datos.position + largo
            if (etiqueta == 0x86) {
                // Each 0x86 descriptor replaces the list, so if there are several, the last one
                // wins.
                formatos =
                    List(datos.readUnsignedByte() and 0x1F) {
                        val idioma = datos.readString(3)
                        val tipo = datos.readUnsignedByte()
                        // The top bit of the type byte selects CEA-708. Its low 6 bits then give
                        // the service number, while CEA-608 is always channel 1.
                        val digital = tipo and 0x80 != 0
                        val banderas = datos.readUnsignedByte()
                        datos.skipBytes(1)
                        Format.Builder()
                            .setSampleMimeType(if (digital) MimeTypes.APPLICATION_CEA708 else MimeTypes.APPLICATION_CEA608)
                            .setLanguage(idioma)
                            .setAccessibilityChannel(if (digital) tipo and 0x3F else 1)
                            .setInitializationData(
                                if (digital) CodecSpecificDataUtil.buildCea708InitializationData(banderas and 0x40 != 0) else null,
                            )
                            .build()
                    }
            }
            datos.position = siguiente
        }
        return formatos
    }
}
