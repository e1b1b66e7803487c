/*
 * Checks ReproductorTolerante.overrideMediaSourceFactory for three kinds of factory. A progressive
 * factory is replaced by a new one whose extractors are ExtractoresTolerantes. An HLS factory is
 * changed in place and returned, with its TS flags set to allow non-IDR keyframes. Any other
 * factory gets null. Private Media3 fields are read by reflection to see the settings.
 */
package lat.oscardev.fastplay

import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import com.brentvatne.common.api.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReproductorToleranteTest {

    /**
     * getDeclaredField looks only at the object's own class and throws NoSuchFieldException if the
     * name is absent.
     */
    private fun campo(objeto: Any, nombre: String): Any? =
        objeto.javaClass.getDeclaredField(nombre).apply { isAccessible = true }.get(objeto)

    @Test
    fun cadaFabricaRecibeLaSuya() {
        val app = RuntimeEnvironment.getApplication()
        val datos = DefaultDataSource.Factory(app)

        // Progresiva: una fábrica nueva con los extractores tolerantes.
        val progresiva = ReproductorTolerante.overrideMediaSourceFactory(Source(), ProgressiveMediaSource.Factory(datos), datos)
        assertTrue(progresiva is ProgressiveMediaSource.Factory)
        // PlayerId.UNSET is enough here, because only the extractorsFactory field of the built
        // extractor is checked.
        val extractor = (campo(progresiva!!, "progressiveMediaExtractorFactory") as ProgressiveMediaExtractor.Factory)
            .createProgressiveMediaExtractor(PlayerId.UNSET)
        assertTrue(campo(extractor, "extractorsFactory") is ExtractoresTolerantes)

        // HLS: la misma fábrica, con fotogramas clave que no son IDR.
        val hls = HlsMediaSource.Factory(datos)
        // assertSame requires the very instance passed in, so the HLS change is made on it
        // directly.
        assertSame(hls, ReproductorTolerante.overrideMediaSourceFactory(Source(), hls, datos))
        val extractoresHls = campo(hls, "extractorFactory")
        assertTrue(extractoresHls is DefaultHlsExtractorFactory)
        // Equality means exactly this flag; any extra flag bit makes the check fail.
        assertEquals(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, campo(extractoresHls!!, "payloadReaderFactoryFlags"))

        // Cualquier otra: null, y el reproductor se queda con la suya.
        assertNull(ReproductorTolerante.overrideMediaSourceFactory(Source(), DefaultMediaSourceFactory(app), datos))
    }
}
