/*
 * Shows the artist and the track as two text lines that fade in and out and scroll sideways when
 * wider than the view. setMetaData stores incoming text as pending, and a line showing different
 * text fades out. When that tween ends, finishFade lays the pending text into the line's font
 * cache and fades the line back in. Each line's FadeState decides what a finished fade does, so
 * changing the state during a fade redirects it without a new tween. update advances the tweens
 * and the scrolling, and drawScrolled resizes the camera itself when Settings.metaDataSize
 * changes.
 */
package app.beat;

import com.badlogic.gdx.graphics.GL20;
import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import app.theme.DebugLog;
import app.tween.TweenCallback;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.tween.ValueTween;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.audioglow.core.Assets;
import java.util.Objects;

public final class TrackInfoView {
    public final Assets assets;
    public final OrthographicCamera camera;
    public final TweenManager animations;
    /**
     * artistText is what the cache shows, while pendingArtist waits for the current fade-out to
     * end.
     */
    public String artistText;
    public String trackText;
    public String pendingArtist;
    public String pendingTrack;
    public FloatValue artistScrollX;
    public final TrackLine artistLine;
    public FloatValue trackScrollX;
    public TrackLine trackLine;
    public final TrackLine[] lines;
    public BitmapFontCache artistCache;
    public BitmapFontCache trackCache;
    public float artistWidth;
    public float trackWidth;
    /**
     * The space between a line and its second copy. When the line is not wrapping it is
     * viewportWidth − width, so width plus gap equals one viewport and the copy stays off screen.
     */
    public float artistGap;
    public float trackGap;
    public boolean artistWrapping;
    public boolean trackWrapping;
    public final Matrix4 flipMatrix;
    /**
     * The scale used at the last resize; drawScrolled compares it with computeScale to detect a
     * changed text size.
     */
    public float lastScale;

    public final void clear() {
        DebugLog.debug(this, "clear()");
        // Pending text is reset to what is shown, so a line later switched back to
        // FADING_OUT_TO_ACTIVE lays out its old text instead of a stale pending one.
        pendingArtist = this.artistText;
        pendingTrack = this.trackText;
        TrackLine[] trackLines = this.lines;
        int count = trackLines.length;
        for(int index = 0; index < count; ++index) {
            TrackLine line = trackLines[index];
            // Lines already fading to idle keep their running tween.
            if (line.state != FadeState.FADING_OUT_TO_IDLE) {
                line.setState(FadeState.FADING_OUT_TO_IDLE);
                this.fadeOutLine(line);
            }
        }

    }

    public final void fadeOutLine(
        final TrackLine line) {
        animations.killTarget(line);
        // Tweens the line's value toward 0, where fadeInLine tweens toward 1.
        ValueTween tween = Tweens.valueTween(line, 0.0F, 0.4f, Interpolation.SMOOTHSTEP);
        tween.autoRemove = false;
        // The callback reads the line's state only when the fade ends, so toggleLine or unclear
        // can change the outcome of a running fade.
        final TweenCallback callback = new TweenCallback() {
            @Override
            public void onEvent(Object target) {
                finishFade(line);
            }
        };
        // The callback is also set on the linked tweens, if any.
        tween.callback = callback;
        ValueTween next = tween.parent;
        if (next != null && next != tween.self) {
            next.callback = callback;
            ValueTween following = next.parent;
            if (following != null && following != next.self) {
                following.setCallback(callback);
            }
        }
        // Only the track line is delayed, so it fades 0.25 after the artist line.
        if (line.delayed) {
            tween.delay = 0.25F;
        }
        animations.add(tween);

    }

    public final void toggleLine(TrackLine line) {
        switch(line.state) {
            case IDLE:
                // An idle line shows nothing, so the text swap and fade-in happen at once with no
                // fade-out.
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
                this.finishFade(line);
                break;
            case ACTIVE:
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
                this.fadeOutLine(line);
                break;
            // Only the state changes here, and the running fade-out's callback then swaps the
            // text. A line already in FADING_OUT_TO_ACTIVE needs no case, since finishFade reads
            // the pending text when the fade ends.
            case FADING_OUT_TO_IDLE:
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
        }

    }

    public final void finishFade(TrackLine line) {
        // The IDLE and ACTIVE states fall through untouched, so a callback from a fade that
        // unclear already reversed changes nothing.
        switch(line.state) {
            case FADING_OUT_TO_IDLE:
                line.setState(FadeState.IDLE);
                break;
            case FADING_OUT_TO_ACTIVE:
                line.setState(FadeState.ACTIVE);
                this.fadeInLine(line);
                // There are only two lines, so any other line is the track line.
                if (line == this.artistLine) {
                    this.artistText = this.pendingArtist;
                    this.artistCache.setText(this.artistText, 0.0F, 0.0F);
                    // The width is read from the freshly laid-out text before the wrap is
                    // recomputed.
                    this.artistWidth = firstLayout(this.artistCache).width;
                    this.updateArtistScroll();
                } else {
                    this.trackText = this.pendingTrack;
                    this.trackCache.setText(this.trackText, 0.0F, 0.0F);
                    this.trackWidth = firstLayout(this.trackCache).width;
                    this.updateTrackScroll();
                }
        }

    }

    public final void fadeInLine(final TrackLine line) {
        this.animations.killTarget(line);
        ValueTween tween = Tweens.valueTween(line, 1.0F, 1.0F, Interpolation.SMOOTHSTEP);
        tween.autoRemove = false;
        if (line.delayed) {
            tween.delay = 0.25F;
        }
        this.animations.add(tween);

    }

    public final void setMetaData(String artist, String track) {
        DebugLog.debug(this, "New meta data, ARTIST: " + artist + ", TRACK: " + track);
        this.pendingArtist = artist;
        this.pendingTrack = track;
        // Unchanged text skips the swap and fades the line straight back in, and Objects.equals
        // lets either side be null. For example, the same artist with a new track fades only the
        // track out and back in.
        if (Objects.equals(this.pendingArtist, this.artistText)) {
            TrackLine line = this.artistLine;
            line.setState(FadeState.ACTIVE);
            this.fadeInLine(line);
        } else {
            this.toggleLine(this.artistLine);
        }

        if (Objects.equals(this.pendingTrack, this.trackText)) {
            TrackLine line = this.trackLine;
            line.setState(FadeState.ACTIVE);
            this.fadeInLine(line);
        } else {
            this.toggleLine(this.trackLine);
        }

    }

    public final void unclear() {
        DebugLog.debug(this, "unclear()");
        TrackLine[] trackLines = this.lines;
        int count = trackLines.length;

        for(int index = 0; index < count; index++) {
            TrackLine line = trackLines[index];
            // The current text is shown again as it is. A line fading to idle becomes ACTIVE, so
            // its fade-out callback, if it still fires, does nothing in finishFade.
            if (line.state != FadeState.ACTIVE && line.state != FadeState.FADING_OUT_TO_ACTIVE) {
                line.setState(FadeState.ACTIVE);
                this.fadeInLine(line);
            }
        }

    }

    public final void draw(SpriteBatch batch, Color artistColor, Color trackColor, float artistAlpha, float trackAlpha, float mirror) {
        // Always draws the mirrored form.
        this.drawScrolled(batch, artistColor, trackColor, artistAlpha, trackAlpha, true, mirror);
    }

    public final void drawScrolled(SpriteBatch batch, Color artistColor, Color trackColor, float artistAlpha, float trackAlpha, boolean flipped, float mirror) {
        // The scale depends on Settings.metaDataSize, so a changed size forces a resize before
        // drawing.
        if (lastScale != computeScale()) {
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        if (this.artistCache != null && this.trackCache != null) {
            // Both lines are fully faded, so there is nothing to draw.
            if (this.artistLine.value == 0.0F && this.trackLine.value == 0.0F) {
                return;
            }
            float textHeight = firstLayout(this.artistCache).height + firstLayout(this.trackCache).height;
            float viewportHeight = this.camera.viewportHeight;
            // Example: textHeight 100, viewportHeight 1000, textHeight setting 0.75 gives 50 + 0.25 *
            // 900 = 275. A fraction of 0.5 leaves offset at textHeight / 2.
            float offset = textHeight / 2.0F + (Settings.textHeight - 0.5F) * (viewportHeight - textHeight);
            if (flipped) {
                // A mirror of 0.5 puts the mirror line at y = 0, the camera centre.
                float mirrorLine = (mirror - 0.5F) * viewportHeight;
                // The reflection is skipped when the text block would reach below the mirror line.
                // With textHeight 100 and mirror 0.5, an offset of 275 draws and an offset of 80
                // does not.
                if (offset < textHeight + mirrorLine) {
                    return;
                }

                // Reflects offset about the mirror line as 2 * mirrorLine − offset, so 275 becomes
                // −275.
                offset -= (offset - mirrorLine) * 2.0F;
            }

            float trackY;
            if (flipped) {
                // The track goes on the opposite side of the artist line from the unflipped case,
                // matching flipMatrix's −1 y scale. An offset of −275 with an artist height of 60
                // gives −233.
                trackY = firstLayout(this.artistCache).height * 0.7F + offset;
            } else {
                trackY = offset - firstLayout(this.artistCache).height * 0.7F;
            }

            batch.setShader(this.assets.sText);
            batch.setProjectionMatrix(this.camera.combined);
            batch.enableBlending();
            // GL_ONE for the source is the premultiplied-alpha form of blending.
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.begin();
            if (flipped) {
                // The later setTranslation calls change only the translation, so the −1 y scale
                // stays for all four draws.
                batch.getTransformMatrix().set(this.flipMatrix);
            }

            // Each line is drawn twice so that a scrolling line wraps around.
            Matrix4 transform = batch.getTransformMatrix();
            transform.setTranslation(this.trackScrollX.value, trackY, 0.0F);
            batch.setTransformMatrix(transform);
            // Alpha is color alpha × fade value × caller alpha, for example 1 × 0.5 × 0.8 = 0.4.
            this.assets.sText.setUniformf("u_color", trackColor.r, trackColor.g, trackColor.b, trackColor.a * this.trackLine.value * trackAlpha);
            this.trackCache.draw(batch);
            transform = batch.getTransformMatrix();
            // The second copy is shifted left by the text width plus the gap.
            transform.setTranslation(this.trackScrollX.value - this.trackWidth - this.trackGap, trackY, 0.0F);
            batch.setTransformMatrix(transform);
            this.trackCache.draw(batch);
            transform = batch.getTransformMatrix();
            // SpriteBatch flushes on setTransformMatrix, so the track glyphs are drawn before the
            // artist color uniform replaces the track color.
            transform.setTranslation(this.artistScrollX.value, offset, 0.0F);
            batch.setTransformMatrix(transform);
            this.assets.sText.setUniformf("u_color", artistColor.r, artistColor.g, artistColor.b, artistColor.a * this.artistLine.value * artistAlpha);
            this.artistCache.draw(batch);
            transform = batch.getTransformMatrix();
            transform.setTranslation(this.artistScrollX.value - this.artistWidth - this.artistGap, offset, 0.0F);
            batch.setTransformMatrix(transform);
            this.artistCache.draw(batch);
            batch.end();
            // Restoring the identity keeps the flip and the translation out of the batch's next
            // use.
            batch.getTransformMatrix().idt();
        }
    }

    /** Advances the fades, and scrolls each line wider than the view by a tenth of the view per second. */
    public final void update(float delta) {
        animations.update(delta);
        // The modulo keeps the scroll within one text width plus gap, at which point both copies
        // line up as they did at 0.
        if (artistWrapping) artistScrollX.value = (artistScrollX.value + camera.viewportWidth * 0.1f * delta) % (artistWidth + artistGap);
        if (trackWrapping) trackScrollX.value = (trackScrollX.value + camera.viewportWidth * 0.1f * delta) % (trackWidth + trackGap);
    }

    public final void resize(int width, int height) {
        OrthographicCamera cam = this.camera;
        float scale = this.computeScale();
        // The shorter side gets the scale; 1920×1080 at size 22 gives a height of about 909.09 and
        // a width of about 1616.16. Square windows take the else branch.
        if (width > height) {
            cam.viewportHeight = scale;
            cam.viewportWidth = this.computeScale() * (float)width / (float)height;
        } else {
            cam.viewportWidth = scale;
            cam.viewportHeight = this.computeScale() * (float)height / (float)width;
        }

        cam.update();
        // Lines with a zero width skip the recompute.
        if (this.artistWidth != 0.0F) {
            this.updateArtistScroll();
        }

        if (this.trackWidth != 0.0F) {
            this.updateTrackScroll();
        }

        // Recorded after the resize, so drawScrolled does not resize again until the size setting
        // changes.
        this.lastScale = this.computeScale();
    }

    public static final GlyphLayout NO_TEXT = new GlyphLayout();

    /** The cache's first line, or an empty layout: libGDX keeps no layout for empty text. */
    public static GlyphLayout firstLayout(BitmapFontCache cache) {
        return cache.getLayouts().isEmpty() ? NO_TEXT : cache.getLayouts().first();
    }

    public final float computeScale() {
        // Example: size 22 gives about 909.09. A size of 0 gives infinity.
        return 2.0E4F / (float) Settings.metaDataSize;
    }

    /**
     * At size 22 this is about 272.7.
     */
    public final float computeMargin() {
        return this.computeScale() * 0.3F;
    }

    public final void updateArtistScroll() {
        // A viewport of 1616.16 minus a margin of 272.7 gives a threshold of 1343.4. A wider line
        // scrolls with the margin as its gap, and a narrower line stands still.
        this.artistWrapping = this.artistWidth > this.camera.viewportWidth - this.computeMargin();
        this.artistGap = this.artistWrapping ? this.computeMargin() : this.camera.viewportWidth - this.artistWidth;
        // Scrolling restarts from 0 whenever the width or the viewport changes.
        this.artistScrollX.value = 0.0F;
    }

    public final void updateTrackScroll() {
        this.trackWrapping = this.trackWidth > this.camera.viewportWidth - this.computeMargin();
        this.trackGap = this.trackWrapping ? this.computeMargin() : this.camera.viewportWidth - this.trackWidth;
        this.trackScrollX.value = 0.0F;
    }

    public TrackInfoView(
        Assets assets) {
        super();
        this.assets = assets;
        this.camera = new OrthographicCamera();
        this.animations = new TweenManager();
        this.artistText = "";
        this.trackText = "";
        this.pendingArtist = "";
        this.pendingTrack = "";
        this.artistScrollX = new FloatValue();
        // The artist line uses fontBig and fades without delay, while the track line uses
        // fontSmall and is delayed.
        this.artistLine = new TrackLine("artist", false);
        this.trackScrollX = new FloatValue();
        this.trackLine = new TrackLine("track", true);
        this.lines = new TrackLine[]{this.artistLine, this.trackLine};
        this.artistCache = this.assets.fontBig.newFontCache();
        this.trackCache = this.assets.fontSmall.newFontCache();
        // Vertical mirror transform
        Matrix4 flip = new Matrix4();
        // Multiplying the identity by a matrix whose y scale is −1 flips y only.
        float[] scaleY = (new Matrix4()).val;
        scaleY[5] = -1.0F;
        Matrix4.mul(flip.val, scaleY);
        this.flipMatrix = flip;
        // Empty text until metadata arrives (firstLayout reads it as zero size).
        this.artistCache.setText("", 0.0F, 0.0F);
        this.trackCache.setText("", 0.0F, 0.0F);
    }

    /**
     * IDLE is hidden and ACTIVE is shown. The two fading states name where a finished fade-out
     * leads, and FADING_OUT_TO_ACTIVE brings the pending text in.
     */
    public static enum FadeState {
        IDLE, FADING_OUT_TO_IDLE, ACTIVE, FADING_OUT_TO_ACTIVE;

        private FadeState() {
        }
    }

    /**
     * The value runs from 0 to 1 and is multiplied into the line's color alpha when drawn.
     */
    public static final class TrackLine extends FloatValue {
        public final String name;
        /**
         * Set for the track line, which gives its fades a 0.25 delay.
         */
        public final boolean delayed;
        public TrackInfoView.FadeState state;

        public final void setState(TrackInfoView.FadeState state) {
            this.state = state;
        }

        public TrackLine(String name, boolean delayed) {
            super();
            this.name = name;
            this.delayed = delayed;
            this.state = FadeState.IDLE;
        }

        @Override
        public String toString() {
            return this.name + " with state " + this.state + " and value " + this.value;
        }
    }


}
