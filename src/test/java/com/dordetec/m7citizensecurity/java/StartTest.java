/*
 * Robolectric tests of the page the main activity loads at start, read from the static
 * ActividadPpal.preUrlactual. A first run shows the language page, a configured app shows home,
 * and bridge calls walk the first-run wizard one page at a time. The wizard's choices persist, so
 * an activity started after the first is destroyed opens home.
 */
package com.dordetec.m7citizensecurity.java;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** The start (ActividadPpal.checkIfAppConfigured) and the first-run wizard driven by the pages' bridge. */
@RunWith(AppRunner.class)
public class StartTest {

    /** The page that the app last loaded in its WebView (page scripts aside). */
    private static String page(ActividadPpal app) {
        // The field is static, so it shows the last load by any instance, including a new one
        // started after another was destroyed.
        return ActividadPpal.preUrlactual;
    }

    @Test
    public void aFirstRunShowsTheLanguagePage() {
        assertEquals(Constantes.PREFIJO_FILE + "seleccionar_idioma.html", page(AppLauncher.start().get()));
    }

    @Test
    public void aConfiguredAppShowsHome() {
        AppLauncher.configurada(59);
        assertEquals(Constantes.PREFIJO_FILE + "index.html", page(AppLauncher.start().get()));
    }

    @Test
    public void theWizardWalksFromLanguageToRegistrationThenHome() throws Exception {
        ActivityController<ActividadPpal> app = AppLauncher.start();
        // Each pair holds a bridge call and the page expected after it.
        String[][] steps = {
                {"storeLangAndLoadNextScreen(2)", "welcome_app.html"},
                {"saveAppModalityVersionLoadNextScreen('cities')", "seleccionar_ciudad.html"},
                {"storeCityAndLoadNextScreen(59, 'Mataró')", "seleccionar_perfil.html"},
                {"guardarPerfilUsuarioCargarSiguientePantalla(0)", "privacidadYnormasUso.html"},
                // The user grants the permissions (request 1234); unregistered, the app offers registration.
                {"requestRequiredPermissions()", "registrate.html"},
        };
        for (String[] step : steps) {
            AppLauncher.call(app.get(), step[0]);
            // The call is the assertion message, so a failure names the step.
            assertEquals(step[0], Constantes.PREFIJO_FILE + step[1], page(app.get()));
        }
        // The new start shows home only if the wizard's answers outlived the destroyed activity.
        app.pause().stop().destroy();
        assertEquals(Constantes.PREFIJO_FILE + "index.html", page(AppLauncher.start().get()));
    }

    @Test
    public void askingForPermissionsAlreadyGrantedReopensTheMainScreen() throws Exception {
        AppLauncher.configurada(59);
        ActividadPpal app = AppLauncher.start().get();
        AppLauncher.call(app, "requestRequiredPermissions()");
        // With the permissions already granted, the app starts the main activity again instead of
        // loading a page.
        assertEquals(ActividadPpal.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
