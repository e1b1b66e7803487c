package lat.oscardev.fastplay

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.UnstableApi
import androidx.media3.container.NalUnitUtil
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ts.ElementaryStreamReader
import androidx.media3.extractor.ts.TsPayloadReader

/**
 * Envoltorio sobre el lector H.264/AVC de MPEG-TS que tolera PES sin marca de tiempo.
 *
 * Cuando un PES llega sin marca (C.TIME_UNSET), se le da la última marca buena (ultimaMarca); si
 * todavía no hay ninguna, el PES se descarta entero. Además, si un PES sin marca arranca con una
 * NAL 09 (delimitador de unidad de acceso), ese delimitador se salta antes de pasar los datos a
 * [interno].
 */
@OptIn(UnstableApi::class)
class LectorConMarcaEstable(
    private val interno: ElementaryStreamReader,
) : ElementaryStreamReader {

    private var ultimaMarca = C.TIME_UNSET
    private var descartando = false //true mientras dure un PES sin marca y sin marca buena previa
    private var pesSinMarca = false // El PES en curso arranca sin marca de tiempo válida.
    private var primerTrozo = false //Aún no se ha mandado ningún dato del PES en curso al lector.

    @UnstableApi
    override fun seek() {
        // After a seek there is no timestamp to fall back on, so PES packets without a timestamp
        // are dropped again until one arrives with a timestamp.
        ultimaMarca = C.TIME_UNSET
        descartando = false
        pesSinMarca = false
        primerTrozo = false
        interno.seek()
    }

    override fun createTracks(
        salida: ExtractorOutput,
        generador: TsPayloadReader.TrackIdGenerator,
    ) = interno.createTracks(salida, generador)

    @UnstableApi
    override fun packetStarted(
        pesTimeUs: Long,
        flags: Int,
    ) {
        // PES sin marca de tiempo y aún sin marca buena de la que tirar (PES roto al principio del
        // vídeo): se descarta entero.
        if (pesTimeUs == C.TIME_UNSET && ultimaMarca == C.TIME_UNSET) {
            descartando = true
            return
        }
        descartando = false
        pesSinMarca = pesTimeUs == C.TIME_UNSET
        primerTrozo = true
        // A missing timestamp reuses the last good one, so several access units can share the same
        // timestamp.
        if (pesTimeUs != C.TIME_UNSET) ultimaMarca = pesTimeUs
        interno.packetStarted(ultimaMarca, flags)
    }

    @Throws(ParserException::class)
    override fun consume(datos: ParsableByteArray) {
        // Nothing from a dropped PES reaches the inner reader, and its packetStarted call was
        // skipped as well; its bytes are still consumed, so the PES reader moves on.
        if (descartando) return datos.skipBytes(datos.bytesLeft())
        // En un PES sin marca, si el primer trozo arranca con una NAL 09 (delimitador de unidad de
        // acceso), se salta el delimitador, tanto con código de inicio de 3 bytes como de 4.
        if (pesSinMarca && primerTrozo) {
            // This is cleared before the check, so only the first chunk of the PES is ever
            // inspected, even when that chunk is too short to match.
            primerTrozo = false
            val inicio = datos.position
            val restantes = datos.bytesLeft()
            val bytes = datos.data
            when {
                // This needs 3 start code bytes, the NAL header and the delimiter payload byte, 5
                // bytes in all, plus at least one more so data remains after the skip.
                restantes >= 6 && bytes[inicio] == 0.toByte() && bytes[inicio + 1] == 0.toByte() &&
                    bytes[inicio + 2] == 1.toByte() && (bytes[inicio + 3].toInt() and 0x1F) == NalUnitUtil.H264_NAL_UNIT_TYPE_AUD ->
                    datos.skipBytes(5)
                // This is the same check with a 4 byte start code, so 6 bytes are skipped and 7
                // must be present.
                restantes >= 7 && bytes[inicio] == 0.toByte() && bytes[inicio + 1] == 0.toByte() &&
                    bytes[inicio + 2] == 0.toByte() && bytes[inicio + 3] == 1.toByte() &&
                    (bytes[inicio + 4].toInt() and 0x1F) == NalUnitUtil.H264_NAL_UNIT_TYPE_AUD ->
                    datos.skipBytes(6)
            }
        }
        interno.consume(datos)
    }

    @UnstableApi
    override fun packetFinished(finDeEntrada: Boolean) = interno.packetFinished(finDeEntrada)
}
