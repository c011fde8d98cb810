/*
 * Drives a music visualizer wallpaper in which setTargetPosition, not render, does all per-frame
 * work. On its first call after create() it builds the batches, assets, track info view and first
 * renderer; on every call it then reads swipes and taps, advances the automatic mode and palette
 * timers, updates beat analysis and draws the renderer, mode transition, track info and fader.
 * setMetaData only stores data and flags under the instance lock, and the frame loop consumes them
 * under the same lock. Renderers are cached per Style and swapped by setMode, while palettes fade
 * from paletteA to paletteB into paletteTo, which is what gets drawn.
 */
package app.beat;

import app.visualizer.PreferenceLoader;
import app.visual.metadata.MetaData;
import app.visual.metadata.PlaybackListener;
import app.visual.metadata.StateListener;
import app.theme.DebugLog;
import app.theme.ThemeJsonLoader;
import app.theme.ThemePresets;
import app.metadata.broadcast.MetaDataReceiver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.SimpleOrthoGroupStrategy;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.tordevan.audioglow.core.Assets;
import com.tordevan.audioglow.core.Theme;
import com.tordevan.covetools.graphics.FullScreenFader;
import com.tordevan.covetools.utils.ThemeLoader;
import app.wallpaper.WallpaperRenderer;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class VisualizerScreen implements WallpaperRenderer, PlaybackListener {

   // settings
   final float barSpacing;

   // events
   final float swipeDistance;

   // dependencies
   final StateListener metaDataHelper;
   /**
    * Per-frame beat source; compared with pseudoAnalysis so the same object is never updated twice
    * in a frame.
    */
   BeatEffect audioAnalysis;

   // variables
   ThemeColors paletteA = new ThemeColors(), paletteB = new ThemeColors(), paletteTo = new ThemeColors();
   /**
    * Seconds left in the palette fade: set to 0.8 by startPaletteTransition, and any value above 0
    * means a fade is running.
    */
   float paletteFade;
   boolean logEnabled;
   SettingsAdapter settingsAdapter;
   boolean visible;
   boolean paused;
   /**
    * Set by create(); setTargetPosition builds all rendering objects while it is true, so create()
    * must run before the first frame.
    */
   boolean initPending;
   /**
    * Set by resume() and key code 2; cleared once fadeTimer reaches 0.3 s of unpaused time.
    */
   boolean shouldStartFadeIn;
   float fadeTimer;
   int width, height;
   /**
    * Set by setMetaData under the lock and cleared by the frame loop after the track info is
    * updated.
    */
   boolean metaDataReceived;
   boolean shouldClearMetaDisplayerDisplay;
   MetaData metaData = new MetaData("", "", "", false);
   /**
    * Always updated each frame, even when audioAnalysis is a different object.
    */
   final RandomBeatEffect pseudoAnalysis = new RandomBeatEffect();
   /**
    * Unpaused seconds counted toward hiding the track info; reset to 0 on every frame where
    * nothing is playing.
    */
   float metaTimer;
   boolean metaDisplayStarted;
   /**
    * Seconds until the next clear in repeat mode; refilled to 4 each time it runs out.
    */
   float metaCountdown = 4;
   boolean playing;
   /**
    * Seconds since the last mode change; changeMode resets it, and setTargetPosition compares it
    * with Settings.visualizationChangeInterval.
    */
   float modeTimer;
   float paletteTimer;
   VisualRenderer.Style currentMode;

   // rendering
   SpriteBatch spriteBatch;
   DecalBatch decalBatch;
   VisualRenderer renderer;
   /**
    * Initial capacity is the number of styles with load factor 0.8, so every style fits without
    * rehashing.
    */
   ObjectMap<VisualRenderer.Style, VisualRenderer> rendererCache = new ObjectMap<VisualRenderer.Style, VisualRenderer>(VisualRenderer.Style.values().length, 0.8f);
   FadeTransition transition;
   Assets assets;
   TrackInfoView metaDataDisplayer;

   // events
   boolean swipeActive;
   /**
    * Wall-clock milliseconds at which the current swipe began; gestures count only within 400 ms
    * of it.
    */
   long touchStartTime;
   Vector2 touchStart = new Vector2();
   Vector2 touchEnd = new Vector2();
   /**
    * Last position of the first pointer while it is down, so the release test can still use where
    * the finger left.
    */
   float touchX, touchY;
   Lifecycle gestureListener;
   Updatable paletteListener;
   /**
    * The fader is created on first getValue(), which happens in the first frame or, at the latest,
    * in dispose().
    */
   final Lazy<FullScreenFader> fullScreenFader = LazyKt.lazy(FaderFactory.INSTANCE);
   /**
    * Forwards key releases to onKey.
    */
   InputAdapter inputAdapter = new InputAdapter() {
      @Override
      public boolean keyUp(int keycode) {
         return onKey(keycode);
      }
   };
   /**
    * Installed as the Gdx input processor holding inputAdapter first and then inputProcessor, so
    * key handling comes before the renderer's own input.
    */
   InputMultiplexer inputMultiplexer = new InputMultiplexer();
   /**
    * Holds at most the current renderer's input target; setMode clears and refills it on every
    * switch.
    */
   InputMultiplexer inputProcessor = new InputMultiplexer();
   ThemeLoader themeLoader = new ThemeJsonLoader();
   /**
    * Keyed by identity; every stored callback runs at the end of dispose().
    */
   IdentityMap<Object, Function0<Unit>> disposeCallbacks = new IdentityMap<Object, Function0<Unit>>();
   ArrayList<Disposable> disposableList = new ArrayList<Disposable>();
   FlexBatch<FlexVertex> flexBatch;


   /**
    * The metaDataHelper must be a MetaDataReceiver, since the constructor casts it to one to
    * register this screen as its listener.
    */
   public VisualizerScreen(

           SettingsAdapter settingsAdapter,
           BeatEffect realAudioAnalysis,
           StateListener metaDataHelper,
           float barSpacing,
           float swipeDistance,
           Lifecycle gestureListener,
           Updatable paletteListener,
           boolean logEnabled
   ) {

      this.settingsAdapter = settingsAdapter;
      this.audioAnalysis = realAudioAnalysis;

      this.metaDataHelper = metaDataHelper;
      this.barSpacing = barSpacing;

      this.swipeDistance = swipeDistance;
      this.gestureListener = gestureListener;
      this.paletteListener = paletteListener;

      this.logEnabled = logEnabled;


      ((MetaDataReceiver)metaDataHelper).listener = this;

   }


   /**
    * Clears the paused state and restarts the 0.3 s fade-in, then forwards the resume to the
    * renderer and paletteListener when they exist.
    */
   @Override
   public void resume() {

      paused = false;
      audioAnalysis.stop();
      shouldStartFadeIn = true;
      fadeTimer = 0;


      VisualRenderer renderer = this.renderer;
      if (renderer != null) {
         renderer.resume();
      }

      if (paletteListener != null) {
         paletteListener.update();
      }
   }


   /**
    * Disposes cached renderers, then everything registered in disposableList, then the fader, and
    * finally runs the dispose callbacks.
    */
   @Override
   public void dispose() {

      // cached
      for (ObjectMap.Entry<VisualRenderer.Style, VisualRenderer> pair : rendererCache) {
         pair.value.dispose();
      }
      rendererCache.clear();

      for (Disposable disposable: disposableList) {
         disposable.dispose();
      }
      disposableList.clear();


      audioAnalysis.resume();

      fullScreenFader.getValue().dispose();

      for (Function0<Unit> callback : disposeCallbacks.values()) {
         callback.invoke();
      }
   }


   /**
    * Reapplies preferences; with a renderer present it also reloads it, switches mode if the
    * current one is no longer allowed, and always starts a new palette fade.
    */
   @Override
   public void reloadSettings() {
      ((PreferenceLoader) settingsAdapter).applyPreferences();

      // Without repeat, the track info cycle restarts from the 5 s silence timer.
      if (!Settings.repeatMetaDisplay) {
         metaDisplayStarted = false;
         metaTimer = 0;
      }

      if (renderer != null) {
         renderer.reloadSettings();

         // keep the current mode only while it is still enabled (or the first one when none are)
         boolean modeEnabled = false;
         if (currentMode != null) {
            // For example, with no enabled styles and currentMode equal to Style.values()[0], the
            // mode is kept; any other mode then triggers changeMode.
            if (Settings.enabledStyles.contains(currentMode.indexOf())
                    || Settings.enabledStyles.size == 0 && currentMode == VisualRenderer.Style.values()[0]) {
               modeEnabled = true;
            }
         }
         if (!modeEnabled) changeMode();
         startPaletteTransition();
      }
   }


   /**
    * Always returns false, so the key event still reaches later processors in inputMultiplexer.
    */
   public boolean onKey(int keycode) {
      if (keycode == 2) {
         shouldStartFadeIn = true;
         fadeTimer = 0;
         if(gestureListener != null) gestureListener.start();
         if(Settings.changeThemeOnDtap) startPaletteTransition();
         if (Settings.changeVisualizationOnDtap) changeMode();
      }

      return false;
   }


   /**
    * Only stores data and sets flags, so it does not touch rendering objects; the frame loop
    * applies them.
    */
   public void setMetaData(MetaData metaData) {
      synchronized (this) {

         DebugLog.log(this, "on new meta data: " + String.valueOf(metaData));

         // The stopped marker never replaces the shown track info: it clears it.
         if (metaData.equals(MetaData.Companion.getEmpty())) {
            shouldClearMetaDisplayerDisplay = true;
            return;
         }

         // A new track replaces any pending clear request.
         this.metaData = metaData;
         metaDataReceived = true;
         shouldClearMetaDisplayerDisplay = false;
      }
   }

   public boolean isPlaying() {
      return audioAnalysis.isActive();
   }


   @Override
   public void create() {
      // Only marks initialisation as pending; the rendering objects are built inside the first
      // setTargetPosition call.
      Gdx.gl.glDisable(GL20.GL_DITHER);
      initPending = true;
   }


   @Override
   public void render() {
   }


   /**
    * Per-frame entry point: lazy initialisation, gestures, timers, analysis, track info and
    * palette updates, then drawing.
    */
   @Override
   public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
      // input
      if (initPending) {
         initPending = false;
         // Each created resource is passed with disposableList to ArrayUtils.addAndReturn, and
         // dispose() later walks that list.
         ArrayUtils.addAndReturn(disposableList, assets = new Assets());
         ArrayUtils.addAndReturn(disposableList, spriteBatch = new SpriteBatch(2000));
         metaDataDisplayer = new TrackInfoView(assets);
         ArrayUtils.addAndReturn(disposableList, decalBatch = new DecalBatch(500, new SimpleOrthoGroupStrategy()));
         ArrayUtils.addAndReturn(disposableList, flexBatch = new FlexBatch<FlexVertex>(FlexVertex.class, 5000, 0));
         inputMultiplexer.addProcessor(inputAdapter);
         inputMultiplexer.addProcessor(inputProcessor);
         Gdx.input.setInputProcessor(inputMultiplexer);


         ((PreferenceLoader) settingsAdapter).applyPreferences();
         // enabledStyles holds indices into Style.values(), and styleCursor picks one of those
         // entries, wrapped: an earlier screen may have left it past a list that has shrunk since.
         currentMode = VisualRenderer.Style.values()[Settings.enabledStyles.get(Settings.styleCursor % Settings.enabledStyles.size)];
         // Creates or fetches the renderer for the starting mode and routes its input.
         setMode(currentMode);
         transition = new FadeTransition(this);
         Theme theme = Settings.pickTheme();
         paletteA.apply(theme);
         // Starts with no fade: the shown palette equals paletteA.
         paletteTo.copyFrom(paletteA);
         // initPending is already false here, so the track info view and renderer receive the real
         // size.
         resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
      }

      if (Gdx.input.isTouched( 0 )) {
         touchX = Gdx.input.getX( 0 );
         touchY = Gdx.input.getY( 0 );
      }

      if (gestureListener != null) {
         // A single finger just went down: start timing a possible swipe.
         if (Gdx.input.justTouched() && Gdx.input.isTouched( 0 ) && !Gdx.input.isTouched( 1 )) {
            touchStartTime = System.currentTimeMillis();
            touchStart.set( Gdx.input.getX( 0 ), Gdx.input.getY( 0 ) );
            swipeActive = true;
         } else if (Gdx.input.isTouched( 0 ) && !Gdx.input.isTouched( 1 )) {
            if (swipeActive) {
               // Within 400 ms, a horizontal move of at least 0.3 × swipeDistance counts; with
               // swipeDistance 200, 60 px to the right calls resume() and 60 px to the left calls
               // pause().
               if (System.currentTimeMillis() - touchStartTime <= 400) {
                  if (Gdx.input.getX( 0 ) - touchStart.x >= swipeDistance * 0.3f) {
                     gestureListener.resume();
                     swipeActive = false;
                  } else if (Gdx.input.getX( 0 ) - touchStart.x <= swipeDistance * -0.3f) {
                     gestureListener.pause();
                     swipeActive = false;
                  }
               } else { // too late
                  swipeActive = false;
               }

            }
         } else if (!Gdx.input.isTouched()) {
            // On release within 400 ms, a total move shorter than 0.3 × swipeDistance counts as a
            // tap and calls stop().
            if (swipeActive && System.currentTimeMillis() - touchStartTime <= 400) {
               touchEnd.set( touchX, touchY ).sub( touchStart );
               if (touchEnd.len() < swipeDistance * 0.3f) {
                  gestureListener.stop();
               }
            }
            swipeActive = false;
         }
      }


      // updates

      float delta = Math.min( Gdx.graphics.getDeltaTime(), 0.1f );

      // delta is capped at 0.1 s, so a long stall advances every timer by at most 0.1 per frame.
      modeTimer += delta;
      paletteTimer += delta;

      // An interval of 0 or less turns off the automatic change.
      if (Settings.visualizationChangeInterval > 0 && modeTimer > Settings.visualizationChangeInterval) {
         changeMode();
      }
      if (Settings.themeChangeInterval > 0 && paletteTimer > Settings.themeChangeInterval) {
         startPaletteTransition();
      }

      float deltaIfVisible;
      // While paused, a zero delta freezes all fades, timers and animations below.
      if (paused) {
         deltaIfVisible = 0;
      } else {
         deltaIfVisible = delta;
      }
      // renderer is non-null by this point only because the init block ran setMode.
      renderer.paused = paused;

      ((PreferenceLoader) settingsAdapter).onFrame(deltaIfVisible );

      pseudoAnalysis.update( deltaIfVisible );
      if(audioAnalysis != pseudoAnalysis) {
         audioAnalysis.update(deltaIfVisible);
      }


      if (shouldStartFadeIn) {
         fadeTimer += deltaIfVisible;
         // The fade-in ends after 0.3 s; if the track info timer is already running, the analysis
         // is released at that moment.
         if (fadeTimer >= 0.3f) {
            shouldStartFadeIn = false;

            if (metaTimer > 0) {
               audioAnalysis.release();
            }
         }
      }



      // Repeat cycle: every 4 s the countdown refills, and when nothing is playing the cycle ends
      // with metaTimer at 0.
      if(metaDisplayStarted) {
         if(!Settings.repeatMetaDisplay) {
            metaDisplayStarted = false;
         }

         // With repeat on, the track info is cleared again every 4 s. When sound returns, the
         // cycle ends and metaTimer restarts.
         metaCountdown -= deltaIfVisible;
         if (metaCountdown <= 0) {
            metaCountdown = 4;
            if(!isPlaying()) {
               metaDisplayStarted = false;
               metaTimer = 0;
            }
            // The clear is skipped when the cycle has just ended, since metaTimer was reset to 0.
            if (metaTimer != 0) metaDataDisplayer.clear();
         }
      } else {


         // Silence timer: for example, after 5 unpaused seconds with playback active, the track
         // info clears; when playback stops, the timer resets and the info is shown again.
         metaTimer += deltaIfVisible;
         if(!isPlaying()) {
            metaTimer = 0;
            metaDataDisplayer.unclear();
         }
         // Track info is cleared after 5 s of silence; with repeat on, this switches to the 4 s
         // countdown.
         if (metaTimer >= 5) {
            if (Settings.repeatMetaDisplay) {
               metaDisplayStarted = true;
               metaCountdown = 4;
            }
            metaDataDisplayer.clear();
         }

      }

      playing = isPlaying();




      // Passes the frame delta, 0 while paused, to the metadata helper.
      metaDataHelper.setVolume(deltaIfVisible );


      // setMetaData only sets flags under a lock, so metaDataDisplayer, the palettes and the mode
      // are changed only from this frame loop.
      synchronized (this) {
      // A new track updates the shown text and can trigger a palette or mode change, depending on
      // settings.
      if (metaDataReceived) {
         DebugLog.log(this, "newMetaDataAvailable");
         metaDataReceived = false;
         metaDataDisplayer.setMetaData(metaData.artist, metaData.track);
         if(Settings.changeThemeOnSong) startPaletteTransition();
         if (Settings.changeVisualizationOnSong) changeMode();
      }

      // A clear request from the stopped marker is handled after any new track received in the
      // same frame.
      if (shouldClearMetaDisplayerDisplay) {
         DebugLog.log(this, "shouldClearMetaDisplayDisplayer");
         shouldClearMetaDisplayerDisplay = false;
         metaDataDisplayer.clear();
      }
      }




      metaDataDisplayer.update(deltaIfVisible );

      // For example, paletteFade 0.4 gives (0.8 − 0.4) / 0.8 = 0.5, and smooth(0.5) = 0.5, so the
      // mix is halfway; on the frame it drops to 0 or below, the clamp gives 1, which is pure
      // paletteB.
      if (paletteFade > 0) {
         paletteFade -= deltaIfVisible;
         paletteTo.mix(paletteA, paletteB, Interpolation.smooth.apply(MathUtils.clamp((0.8f - paletteFade) / 0.8f, 0, 1)));
      }

      if (renderer != null) {
         // The renderer draws with the mixed palette, which is shared by reference and not copied.
         renderer.themeColors = paletteTo;
         renderer.setTargetPosition(centerNorm, baseNorm, blobNorm, backgroundNorm);
      }

      if (!audioAnalysis.equals(pseudoAnalysis)) {
         audioAnalysis.pause();
      }

      // Draws the current renderer and, while a mode switch runs, the fade between renderers.
      transition.render(deltaIfVisible, assets);


      if (Settings.showMetaData) {

         // Artist and track colours come from the mixed palette, so the text follows the fade.
         metaDataDisplayer.drawScrolled(spriteBatch, paletteTo.getArtistTextColor(), paletteTo.getTrackTextColor(), 1f, 1f, false, 0f );
      }


      // Drawn last so the fader covers everything else.
      fullScreenFader.getValue().render(deltaIfVisible);

   }



   @Override
   public void pause() {

      // Stops advancing the frame loop's timers by making deltaIfVisible 0.
      paused = true;
      audioAnalysis.clear();

   }



   @Override
   public void setSurfaceSize(int width, int height) {

      // Before the first frame no renderer exists, so the call does nothing.
      if (renderer != null) {
         renderer.setSurfaceSize(width, height);
      }

   }

   @Override
   public void setInteractive(boolean interactive) {
      // Kept so renderers created later by setMode get the same interactive state.
      visible = interactive;

      VisualRenderer renderer = this.renderer;
      if (renderer != null) {
         renderer.setInteractive(interactive);
      }
   }

   @Override
   public void resize(int width, int height) {
      DebugLog.log(this, "width: " + width + ", height: " + height);
      // Zero sizes are ignored and keep the previous size.
      if(width == 0 || height == 0) return;

      this.width = width;
      this.height = height;
      // Before initialisation, the size is only stored; the init block calls resize again with the
      // screen size.
      if (!initPending) {
         metaDataDisplayer.resize(width, height);
         if(renderer != null) {
            renderer.resize(width, height);
         }
      }

   }



   /**
    * Starts a fade transition to a newly picked mode, unless it is already the current one.
    * */
   public void changeMode() {
      // If Settings.nextStyle returns the current mode, modeTimer is not reset, so with an
      // automatic interval the next frame tries again.
      final VisualRenderer.Style newStyle = Settings.nextStyle();
      if (newStyle == currentMode) return;
      currentMode = newStyle;
      // The transition itself performs the switch later; only currentMode changes here.
      transition.startFadeOut(newStyle);
      modeTimer = 0;
   }


   public void loadTestSettings() {
      // Builds a theme list with a theme from themeA.jsonx inserted first, loads test values into
      // the static Settings, then applies them like a normal settings reload.
      ThemeList themeSet = ThemePresets.createThemeSet();
      ThemeLoader themeReader = new ThemeJsonLoader();
      Theme theme = new Theme();
      themeSet.themes.insert(0, theme);
      themeReader.load(Gdx.files.internal("themeA.jsonx"), theme);
      Settings.setThemes(themeSet.themes);
      themeLoader.load(Gdx.files.internal("testSettings.jsonx"), Settings.class);
      reloadSettings();
   }


   public void setMode(VisualRenderer.Style mode) {
      // Each style gets at most one renderer, created on first use and reused after that.
      if (rendererCache.containsKey(mode)) {
         renderer = rendererCache.get(mode);
      } else {
         renderer = VisualRenderer.FACTORY.create(mode, new VisualRenderer.Params(this, spriteBatch, decalBatch, flexBatch, metaDataDisplayer, assets, barSpacing));
         rendererCache.put(mode, renderer);
      }

      // With this setting, every cached renderer except the current one is disposed and removed
      // through the iterator, so at most one renderer stays cached.
      if (Settings.disposeInactiveRenderers) {
         ObjectMap.Entries<VisualRenderer.Style, VisualRenderer> entries = rendererCache.iterator();
         for (ObjectMap.Entry<VisualRenderer.Style, VisualRenderer> pair : entries) {
            if (pair.value != renderer) {
               pair.value.dispose();
               entries.remove();
            }
         }
      }

      // The new renderer gets the stored visibility and size, because it may have been created or
      // resized while another style was active.
      if (renderer != null) {
         renderer.setInteractive(visible);
         renderer.resize(width, height);

         inputProcessor.clear();
         InputProcessor rendererInput = renderer.getTarget();
         if (rendererInput != null) inputProcessor.addProcessor(rendererInput);
      }


   }


   public void startPaletteTransition() {

      // The fade starts from the palette shown now, so a fade interrupted midway continues from
      // its current mix without jumping.
      paletteA.copyFrom(paletteTo);

      Theme theme = Settings.pickTheme();
      paletteB.apply(theme);
      if (logEnabled) {

         DebugLog.log(this, "New palette: " + theme.name);
      }


      // 0.8 matches the divisor in the frame loop's mix, giving a 0.8 s fade.
      paletteFade = 0.8f;
      paletteTimer = 0;
   }


   public void logCurrentTheme() {

      Gdx.app.debug("Current theme", Settings.currentTheme().name);

   }


   /**
    * Every use casts this adapter to PreferenceLoader, so implementations must also be of that
    * type.
    */
   public interface SettingsAdapter {
      void applyPreferences();

      void onFrame(float delta);
   }


}
