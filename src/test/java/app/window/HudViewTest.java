/*
 * Exercises the HUD of a started window fixture: key focus moves, glass backdrop and overlay, y
 * tweening, the landscape's HUD conflict level, the info popup, the heart bar, the inspector drag
 * and the landscape select panel. Each test starts from a reset model and a fresh started fixture,
 * and tearDown disposes everything and restores the phone flag that the inspector test clears.
 * Timed steps advance the main looper through Robolectric; the select panel's choice also needs
 * the background looper idled.
 */
package app.window;

import static app.window.WindowFixture.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.hud.*;
import app.landscape.panel.LandscapeSelectPanel;
import app.landscape.panel.ParticleBox;
import app.window.WindowFixture.TestHud;
import controls.Button;
import device.Device;
import game.Game;
import java.time.Duration;
import landscape.Landscape;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import report.ErrorReporter;
import rs.lib.mp.pixi.RsKeyEvent;
import rs.lib.mp.pixi.Sprite;
import runtime.Threads;
import view.LandscapeView;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.UiOptions;

@RunWith(RobolectricTestRunner.class)
public class HudViewTest {
    WindowFixture f;
    TestHud hud;

    @Before
    public void setUp() {
        WindowFixture.resetModel();
        f = new WindowFixture().started();
        // The fixture's window builds a TestHud, so the cast holds for every test.
        hud = (TestHud) f.window.getHud();
    }

    @After
    public void tearDown() {
        WindowFixture.disposeAll();
        // Restored because Device is a shared singleton that the inspector test switches off
        // phone.
        Device.INSTANCE.setPhone(true);
    }

    /**
     * Dispatches a key with the given code on the stage and returns it, so the caller can read
     * whether a handler consumed it.
     */
    private RsKeyEvent key(int code) {
        RsKeyEvent e = new RsKeyEvent(0, code);
        f.stage.onKey.dispatch(e);
        return e;
    }

    @Test
    public void buildsOnPreloadAndMovesKeyFocus() {
        assertEquals(8f, hud.margin, 0f);
        assertEquals(8f, hud.containerMargin, 0f);
        assertSame(hud.getLandscapeNest(), f.glView.getLandscapeHost().getLandscapeModel());
        assertSame(f.preload.getLandscape(), hud.getLandscape());
        assertEquals(hud.getHud(), hud.getChildren().get(1));
        assertTrue(hud.getHud().getChildren().get(0) instanceof LandscapeSelectPanel);
        assertSame(f.stage.getUiManager().scheme(), f.stage.getUiManager().getUiScheme());
        assertTrue(hud.getDebugPanelController().isRunning());
        assertTrue(f.gl.loop().isRunning());
        assertEquals(8f, ((layout.HorizontalLayout) hud.getActionsContainer().getLayout()).getGap(), 0f);
        // A second preload finish is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> hud.onPreloadFinished(f.preload));
        hud.setHudVersion(2);
        assertEquals(2, hud.getInfoFlowController().getVersion());

        // Down from the time bar goes to the landscape button; with focus content, up goes to the
        // time bar and down to the live button while it is active.
        assertFalse(key(20).getConsumed());
        hud.getTimeBarController().control().setFocused(true);
        assertTrue(key(20).getConsumed());
        assertTrue(hud.landscapeButton.hasFocus());
        hud.getTimeBarController().control().setFocused(false);
        hud.focus = hud.getLandscapeButton();
        // A fixed time is set on the moment before the live button is expected to take focus.
        f.glView.getStageModel().getEnvironment().getMoment().setTime(1000L);
        assertTrue(key(20).getConsumed());
        assertTrue(hud.getLiveButtonController().button().hasFocus());
        assertTrue(key(19).getConsumed());
        assertTrue(hud.getTimeBarController().control().hasFocus());
        // Key 68 toggles the static debug overlay flag once the looper idles; the test only checks
        // that it changed.
        boolean overlay = YoWindowBase.debugOverlayEnabled;
        key(68);
        idle();
        assertNotEquals(overlay, YoWindowBase.debugOverlayEnabled);
    }

    @Test
    public void glassOverlayYTweenConflictAndGames() {
        hud.setGlassVisible(true, 2);
        // Undimmed, the backdrop sits at index 1 with alpha 0; dimming moves it to index 2 at
        // alpha 0.5, and hiding the glass removes it.
        assertEquals(1, hud.getChildren().indexOf(hud.backdrop));
        assertEquals(0f, hud.backdrop.getAlpha(), 0f);
        hud.setGlassDimmedDefault(true);
        assertEquals(2, hud.getChildren().indexOf(hud.backdrop));
        assertEquals(0.5f, hud.backdrop.getAlpha(), 0f);
        hud.setGlassVisible(false, 2);
        assertFalse(hud.getChildren().contains(hud.backdrop));

        int stageChildren = f.stage.getChildren().size();
        hud.setGlassOverlay(true);
        // The overlay is the sprite appended right after the stage's existing children.
        Sprite overlay = (Sprite) f.stage.getChildren().get(stageChildren);
        assertEquals(800f, overlay.getY(), 0f);
        assertEquals(0.65f, overlay.getScaleX(), 0f);
        assertEquals(1080f, overlay.getWidth(), 0f);
        hud.setGlassOverlay(false);
        // Off then on again reuses the same sprite: it is visible and the stage gained only one
        // child in all.
        hud.setGlassOverlay(true);
        assertTrue(overlay.isVisible());
        assertEquals(stageChildren + 1, f.stage.getChildren().size());

        // The first y applies at once, later ones tween there over 250 ms.
        hud.moveTo(100f);
        assertEquals(100f, hud.getHud().getY(), 0f);
        hud.moveTo(300f);
        // 130 ms is within the 250 ms tween, so y is strictly between; 200 ms more makes 330 ms,
        // and y sits exactly at 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(130));
        assertTrue(hud.getHud().getY() > 100f && hud.getHud().getY() < 300f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(300f, hud.getHud().getY(), 0f);

        // No level before layout or without one in the manifest; a switch moves the listener.
        Landscape first = hud.getLandscape();
        LandscapeView view = first.getView();
        first.getInfo().getManifest().getDefaultView().setHudConflictLevel(300);
        view.setScale(0.5f);
        view.setLandHeight(800f);
        view.setPixelRatio(2f);
        // Before layout the level is -1 even with a manifest level of 300; after the 1080 × 1920
        // layout it reads 1820.
        hud.updateHudConflict();
        assertEquals(-1, hud.getHudReadConflict().getLevel());
        hud.setSize(1080f, 1920f);
        hud.relayout();
        assertEquals(1820, hud.getHudReadConflict().getLevel());
        // Loading another landscape resets the level to -1 and moves the change listener to the
        // new landscape.
        f.window.landscapeLoad("other", false);
        idle();
        assertEquals(-1, hud.getHudReadConflict().getLevel());
        hud.getLandscape().getInfo().getManifest().getDefaultView().setHudConflictLevel(0);
        // A change on the old landscape is ignored; only the new one's change recomputes, giving
        // 1920 with a manifest level of 0.
        first.onChange.dispatch();
        assertEquals(-1, hud.getHudReadConflict().getLevel());
        hud.getLandscape().onChange.dispatch();
        assertEquals(1920, hud.getHudReadConflict().getLevel());

        // Removing with no game added throws; add then remove sets and clears the game's parent.
        assertThrows(IllegalStateException.class, hud::removeGame);
        Game game = new Game(f.glView);
        hud.addGame(game);
        assertSame(hud, game.getParent());
        hud.removeGame();
        assertNull(game.getParent());
    }

    @Test
    public void infoPopupFadesTheLandscapeAndHeartBarFitsTheHorizon() {
        int[] changes = {0};
        // Counts changeEvent calls: one as the popup shows, one as it hides.
        hud.changeEvent.add(() -> { changes[0]++; return kotlin.Unit.INSTANCE; });
        LandscapeView view = hud.getLandscape().getView();
        view.setHorizonY(500f);
        hud.showInfoPopup("hello");
        assertTrue(hud.isPopupShown());
        assertEquals(1, changes[0]);
        // While shown, the landscape's fading part tweens towards alpha 0, and back to 1 once
        // hidden.
        assertEquals(0f, view.fadingPart().alphaTween().getTarget(), 0f);
        app.landscape.panel.InfoPopup popup = (app.landscape.panel.InfoPopup) hud.getChildren().get(hud.getChildren().size() - 1);
        assertEquals(100f, popup.getTopY(), 0f);
        assertEquals("hello", popup.textField().getText());
        // 4.1 s of looper time is enough for the popup to close itself and leave the HUD's
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertFalse(hud.isPopupShown());
        assertEquals(2, changes[0]);
        assertEquals(1f, view.fadingPart().alphaTween().getTarget(), 0f);
        assertFalse(hud.getChildren().contains(popup));

        // With the scheme's color value cleared, showing a popup throws, the scheme lands in
        // ErrorReporter's params and no popup stays shown.
        f.stage.getUiManager().setValue("color", null);
        assertThrows(IllegalStateException.class, () -> hud.showInfoPopup("x"));
        assertNotNull(ErrorReporter.INSTANCE.getParams().get("scheme"));
        assertFalse(hud.isPopupShown());

        // A bar shorter than 200 dp grows around its centre.
        hud.setSize(1080f, 1920f);
        // Size 1080 × 1920, offset 40 and horizon 100 give a bar at y -130 with height 400,
        // particle scale 40/48, and alpha 0.15 at night or 0.45 by day.
        hud.setHudOffsetY(40f);
        view.setHorizonY(100f);
        ParticleBox heart = hud.createHeartBar();
        assertEquals(-130f, heart.getY(), 0.01f);
        assertEquals(400f, heart.getHeight(), 0f);
        assertEquals(40f / 48f, heart.particleScale(), 1e-5f);
        assertEquals(hud.getLandscapeContext().getLight().isNight() ? 0.15f : 0.45f, heart.getParticleAlpha(), 0f);
    }

    @Test
    public void inspectorDragSnapsToTheNearerSide() {
        Device.INSTANCE.setPhone(false);
        // Not a phone and the inspector option visible make update show the folder.
        UiOptions.Hud.inspector.setVisible(true);
        InspectorFolderController inspector = hud.getInspectorFolderController();
        inspector.update();
        assertTrue(inspector.folder().isVisible());
        // A drag begun at 0.2 makes the time bar non-interactive; alpha 0.9 then reads as progress
        // 0.7.
        hud.updateInspectorState(0.2f, true);
        assertTrue(inspector.isDragging());
        assertFalse(hud.getTimeBarController().control().isInteractive());
        hud.updateAlpha(0.9f);
        assertEquals(0.7f, inspector.progress(), 1e-5f);
        // Releasing at 0 animates the folder open within 200 ms, makes the time bar interactive
        // again and hides the actions container.
        hud.updateInspectorTransition(0f);
        assertTrue(inspector.isAnimating());
        assertTrue(hud.getTimeBarController().control().isInteractive());
        assertFalse(hud.getActionsContainer().isVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(inspector.folder().isOpen());

        // Dragged shut all the way: finished at once, closed.
        hud.updateInspectorState(0f, false);
        assertFalse(inspector.panel().isVisible());
        hud.updateAlpha(-1f);
        hud.updateInspectorTransition(1f);
        assertFalse(inspector.isAnimating());
        assertFalse(inspector.folder().isOpen());
    }

    @Test
    public void selectPanelSelectsOrCancelsAPreview() {
        LandscapeSelectPanel panel = (LandscapeSelectPanel) hud.getHud().getChildren().get(0);
        rs.lib.mp.pixi.Container buttons = (rs.lib.mp.pixi.Container) panel.getChildren().get(1);
        assertFalse(panel.isVisible());
        // Previewing shows the panel; button 0 accepts and button 1 cancels.
        LandscapePreviewKt.openLandscapePreview(hud, "other");
        idle();
        assertTrue(panel.isVisible());
        ((Button) buttons.getChildren().get(0)).click();
        // The choice completes on the background looper and is applied on the main looper, so both
        // are idled in that order.
        shadowOf(Threads.background().getLooper()).idle();
        idle();
        assertFalse(panel.isVisible());
        // Accepting maps the home location to the previewed landscape.
        assertEquals("other", YoModel.landscapeManager.resolveLandscapeIdForLocationId("#home"));

        LandscapePreviewKt.openLandscapePreview(hud, "third");
        idle();
        assertTrue(panel.isVisible());
        ((Button) buttons.getChildren().get(1)).click();
        shadowOf(Threads.background().getLooper()).idle();
        idle();
        assertFalse(panel.isVisible());
        // Cancelling keeps both the shown landscape and the home mapping at "other".
        assertEquals("other", hud.getLandscape().getInfo().getId());
        assertEquals("other", YoModel.landscapeManager.resolveLandscapeIdForLocationId("#home"));

        // Dispose clears the scheme, disposes the landscape controller and the panel, stops the
        // debug panel, and afterwards key 68 no longer toggles the overlay.
        hud.dispose();
        assertNull(f.stage.getUiManager().getUiScheme());
        assertTrue(hud.landscapeController.isDisposed());
        assertFalse(hud.getDebugPanelController().isRunning());
        assertTrue(panel.isDisposed());
        boolean overlay = YoWindowBase.debugOverlayEnabled;
        key(68);
        idle();
        assertEquals(overlay, YoWindowBase.debugOverlayEnabled);
        // Disposing a TestHud that never got a preload must not throw.
        new TestHud(f.glView).dispose();
    }
}
