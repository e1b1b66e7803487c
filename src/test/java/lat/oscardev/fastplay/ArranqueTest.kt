/*
 * Robolectric tests of app start-up. The first checks that creating the application leaves a
 * plugin in the video manager that swaps in its own progressive factory. The second checks that
 * MainActivity reaches RESUMED with a theme that has no action bar and a wrapped React delegate
 * named "main". The third checks that the back press behaves differently at API 30 and at API 35.
 */
package lat.oscardev.fastplay

import android.os.Build
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.brentvatne.common.api.Source
import com.brentvatne.react.ReactNativeVideoManager
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ArranqueTest {

    @Test
    fun alArrancarElReproductorQuedaRegistrado() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val datos = DefaultDataSource.Factory(app)
        val propia = ProgressiveMediaSource.Factory(datos)
        // The manager asks each registered plugin in turn and returns the first non-null answer.
        // If nothing registered a plugin while the application was created, this gives null and
        // the next assertion fails.
        val dada = ReactNativeVideoManager.getInstance().overrideMediaSourceFactory(Source(), propia, datos)
        // The identity check with !== requires a newly built factory, not the one passed in.
        assertTrue(dada is ProgressiveMediaSource.Factory && dada !== propia)
    }

    @Test
    fun laPantallaPrincipalLlegaAReanudadaConSuTema() {
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(actividad))
        val tema = actividad.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowActionBar))
        // The fallback is true, so the check passes only if the theme itself sets windowActionBar
        // to false.
        assertFalse(tema.getBoolean(0, true))
        val delegado = actividad.reactActivityDelegate
        assertTrue(delegado is ReactActivityDelegateWrapper)
        assertEquals("main", delegado.mainComponentName)
    }

    @Test
    fun atrasEnRYAnterioresMandaLaTareaAlFondo() {
        // SDK_INT is overwritten by reflection, so the activity built next sees API 30. The
        // activity must stay unfinished after back there, while at API 35 it finishes.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        val enR = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        enR.onBackPressed()
        assertFalse(enR.isFinishing)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        val enS = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        enS.onBackPressed()
        assertTrue(enS.isFinishing)
    }
}
