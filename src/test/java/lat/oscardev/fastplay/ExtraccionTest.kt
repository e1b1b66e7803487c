/*
 * Tests the tolerant extraction pieces against a TS fixture file and against hand-built byte
 * chunks. Salida records each sample's time and size under its track type. extraer drives an
 * extractor to end of input, reopening the file whenever the extractor asks for a seek. The tests
 * check four things: video read through ExtractoresTolerantes gets times even where marks are
 * missing; audio matches the plain TsExtractor; a declared caption service yields a text track;
 * and LectorConMarcaEstable follows its rules, with Grabador recording what reaches the wrapped
 * reader.
 */
package lat.oscardev.fastplay

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.ts.ElementaryStreamReader
import androidx.media3.extractor.ts.TsExtractor
import androidx.media3.extractor.ts.TsPayloadReader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtraccionTest {

    /** Apunta los tiempos y tamaños de las muestras de cada pista, por tipo de pista. */
    private class Salida : ExtractorOutput {
        /**
         * Keyed by track type, not track id, so two tracks of one type share a list; each pair is
         * (timeUs, size).
         */
        val muestras = mutableMapOf<Int, MutableList<Pair<Long, Int>>>()

        override fun track(id: Int, tipo: Int): TrackOutput {
            // The list is created on the first track() call for a type, so a type shows up as a
            // key even when it never gets a sample.
            val deLaPista = muestras.getOrPut(tipo) { mutableListOf() }
            return object : TrackOutput {
                override fun format(formato: Format) {}

                /**
                 * Reads into a throwaway array. The returned count, which may be less than largo,
                 * tells the extractor how much was taken.
                 */
                override fun sampleData(entrada: DataReader, largo: Int, finPermitido: Boolean, parte: Int) =
                    entrada.read(ByteArray(largo), 0, largo)

                /**
                 * Skipping moves the array's position past the sample, as if it had been stored.
                 */
                override fun sampleData(datos: ParsableByteArray, largo: Int, parte: Int) = datos.skipBytes(largo)

                /**
                 * Only the time and size are kept; flags, offset and crypto data are dropped.
                 */
                override fun sampleMetadata(tiempoUs: Long, flags: Int, tamaño: Int, desfase: Int, cifrado: TrackOutput.CryptoData?) {
                    deLaPista += tiempoUs to tamaño
                }
            }
        }

        override fun endTracks() {}

        override fun seekMap(mapa: SeekMap) {}
    }

    /**
     * Each call opens the file afresh at byte 0, with the path resolved against the process
     * working directory.
     */
    private fun entrada() =
        FileDataSource().let { DefaultExtractorInput(it, 0, it.open(DataSpec(Uri.fromFile(File("src/test/resources/sin-marcas.ts"))))) }

    /**
     * The default argument is evaluated on every call, so each extraction without a given input
     * starts on a new one.
     */
    private fun extraer(extractor: Extractor, primera: DefaultExtractorInput = entrada()): Salida {
        val salida = Salida()
        extractor.init(salida)
        val posicion = PositionHolder()
        var entradaActual = primera
        while (true) {
            // Any other result, such as RESULT_CONTINUE, loops again on the same input.
            when (extractor.read(entradaActual, posicion)) {
                Extractor.RESULT_END_OF_INPUT -> return salida
                Extractor.RESULT_SEEK -> {
                    entradaActual = entrada()
                    // The input cannot move backwards, so a seek reopens the file at 0 and skips
                    // forward to the requested position.
                    entradaActual.skipFully(posicion.position.toInt())
                }
            }
        }
    }

    @Test
    fun elVideoSeLeeAunqueFaltenMarcas() {
        // Como la fuente progresiva: el primer extractor que acepta el fichero.
        val entrada = entrada()
        // Sniffing only peeks, and resetting the peek position leaves the input at byte 0 for the
        // next candidate or for the read. If no extractor accepts the file, first throws.
        val extractor = ExtractoresTolerantes().createExtractors().first { e -> e.sniff(entrada).also { entrada.resetPeekPosition() } }
        val salida = extraer(extractor, entrada)

        val video = salida.muestras.getValue(C.TRACK_TYPE_VIDEO)
        // These are the sizes of all five video samples, in order.
        assertEquals(listOf(952, 835, 65, 90, 690), video.map { it.second })
        // Every video sample must have a real time, including those from packets that lacked a
        // mark.
        assertFalse(video.any { it.first == C.TIME_UNSET })
        val audio = salida.muestras.getValue(C.TRACK_TYPE_AUDIO)
        assertEquals(9, audio.size)
        // The plain extractor must give the very same audio times and sizes; a missing audio entry
        // there gives null and fails.
        assertEquals(extraer(TsExtractor()).muestras[C.TRACK_TYPE_AUDIO], audio)
    }

    @Test
    fun losSubtitulosDeclaradosTienenPista() {
        // Descriptor de servicio de subtítulos con un servicio CEA-608 en español.
        val descriptor = byteArrayOf(0x86.toByte(), 7, 0xE1.toByte(), 0x73, 0x70, 0x61, 0x7E, 0x3F, 0xFF.toByte())
        val esInfo = TsPayloadReader.EsInfo(TsExtractor.TS_STREAM_TYPE_H264, null, 0, emptyList(), descriptor)
        val lector = FabricaDeLectoresTolerante().createPayloadReader(TsExtractor.TS_STREAM_TYPE_H264, esInfo)!!
        val salida = Salida()
        // Tracks are created during init, so no payload is needed: the keys alone show which track
        // types were declared.
        lector.init(TimestampAdjuster(0), salida, TsPayloadReader.TrackIdGenerator(1, 0x100, 0x2000))
        // An equal set means exactly these two types; any extra track type fails.
        assertEquals(setOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_TEXT), salida.muestras.keys)
    }

    /** Apunta lo que el envoltorio pasa al lector interno. */
    private class Grabador : ElementaryStreamReader {
        /**
         * Each packetStarted time is recorded in the order it is received.
         */
        val marcas = mutableListOf<Long>()
        val trozos = mutableListOf<List<Int>>()

        override fun seek() {}

        override fun createTracks(salida: ExtractorOutput, generador: TsPayloadReader.TrackIdGenerator) {}

        override fun packetStarted(pesTimeUs: Long, flags: Int) {
            marcas += pesTimeUs
        }

        override fun consume(datos: ParsableByteArray) {
            // Every remaining byte is drained as unsigned, so each consume call becomes one list
            // showing exactly what was forwarded.
            trozos += List(datos.bytesLeft()) { datos.readUnsignedByte() }
        }

        override fun packetFinished(finDeEntrada: Boolean) {}
    }

    /**
     * The ints are narrowed to bytes, so 0xF0 is stored negative and comes back as 0xF0 through
     * readUnsignedByte.
     */
    private fun trozo(vararg bytes: Int) = ParsableByteArray(ByteArray(bytes.size) { bytes[it].toByte() })

    @Test
    fun reglasDelLectorConMarcaEstable() {
        val interno = Grabador()
        val lector = LectorConMarcaEstable(interno)

        // Sin marca y sin marca previa: el PES se descarta entero, pero sus bytes se consumen.
        lector.packetStarted(C.TIME_UNSET, 0)
        // The array is checked afterwards: bytesLeft is 0, which shows that a dropped PES still
        // has its bytes consumed.
        val descartado = trozo(0, 0, 1, 9, 0xF0, 0x65)
        lector.consume(descartado)
        assertEquals(0, descartado.bytesLeft())
        assertEquals(listOf<Long>(), interno.marcas)
        assertEquals(listOf<List<Int>>(), interno.trozos)

        // Con marca: se conserva el delimitador.
        lector.packetStarted(1000, 0)
        // The time 1000 is forwarded, and the whole chunk passes through.
        lector.consume(trozo(0, 0, 1, 9, 0xF0, 0x65))
        // Sin marca tras una buena: toma esa marca y se salta el delimitador del primer trozo solo.
        lector.packetStarted(C.TIME_UNSET, 0)
        // The first chunk loses the five bytes 00 00 01 09 F0, so only 0x41 is forwarded. The next
        // chunk of the same PES is forwarded whole.
        lector.consume(trozo(0, 0, 1, 9, 0xF0, 0x41))
        lector.consume(trozo(0, 0, 1, 9, 0xF0, 0x42))
        lector.packetStarted(C.TIME_UNSET, 0)
        // With the four-byte start code, six bytes are skipped and only 0x43 remains.
        lector.consume(trozo(0, 0, 0, 1, 9, 0xF0, 0x43))
        // Time 1000 is recorded once as given and twice as reused for the unmarked packets.
        assertEquals(listOf(1000L, 1000L, 1000L), interno.marcas)
        assertEquals(
            listOf(listOf(0, 0, 1, 9, 0xF0, 0x65), listOf(0x41), listOf(0, 0, 1, 9, 0xF0, 0x42), listOf(0x43)),
            interno.trozos,
        )

        // Tras seek(), sin marca se vuelve a descartar hasta que llega una.
        lector.seek()
        lector.packetStarted(C.TIME_UNSET, 0)
        // After seek() there is no previous time, so this PES is dropped and its packetStarted is
        // not forwarded.
        lector.consume(trozo(0x44))
        lector.packetStarted(2000, 0)
        lector.consume(trozo(0x45))
        assertEquals(listOf(1000L, 1000L, 1000L, 2000L), interno.marcas)
        // 0x44 never reaches the inner reader; the last chunk is 0x45.
        assertEquals(listOf(0x45), interno.trozos.last())
    }
}
