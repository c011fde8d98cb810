package app.beat;

import app.theme.DebugLog;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.audioglow.core.Assets;
import java.util.Objects;

/**
 * Shows an artist line and a track line. On a metadata change each line fades out, swaps its text
 * and fades back in. Text wider than the view scrolls.
 */
public final class TrackInfoView {
    public final Assets assets;
    public final a.c.a.o.j camera;
    public final a.a.b.e.d_2 animations;
    public String artistText;
    public String trackText;
    public String pendingArtist;
    public String pendingTrack;
    public a.a.b.d.b artistIdle;
    public final TrackLine artistLine;
    public a.a.b.d.b trackIdle;
    public TrackLine trackLine;
    public final TrackLine[] lines;
    public a.c.a.o.t.c_2 artistLayout;
    public a.c.a.o.t.c_2 trackLayout;
    public float artistScroll;
    public float trackScroll;
    public float artistOffset;
    public float trackOffset;
    public boolean artistWrapping;
    public boolean trackWrapping;
    public final Matrix4 flipMatrix;
    public float lastScale;

    public final void clear() {
        DebugLog.debug(this, "clear()");
        // Pending text is reset to the shown text, dropping any queued change.
        pendingArtist = this.artistText;
        pendingTrack = this.trackText;
        TrackLine[] trackLines = this.lines;
        int count = trackLines.length;
        for(int index = 0; index < count; ++index) {
            TrackLine line = trackLines[index];
            // Lines already fading to idle are skipped so their running fade is not restarted.
            if (line.state != FadeState.FADING_OUT_TO_IDLE) {
                line.setState(FadeState.FADING_OUT_TO_IDLE);
                this.fadeOutLine(line);
            }
        }

    }

    /**
     * Tweens the line's value to 0 over 0.4. When it finishes, finishFade decides from the state
     * whether the line stays idle or swaps text and fades back in.
     */
    public final void fadeOutLine(
        final TrackLine line) {
        animations.a(line);
        a.a.b.e.b tween = a.a.b.e.e_2.a(line, 0.0F, 0.4f, a.a.b.d.a_2.a_4);
        tween.f = false;
        final a.a.b.e.c_2 callback = new a.a.b.e.c_2() {
            @Override
            public void a(Object target) {
                finishFade(line);
            }
        };
        // The callback is also set on the linked tweens, if any.
        tween.q = callback;
        a.a.b.e.b next = tween.s;
        if (next != null && next != tween.t) {
            next.q = callback;
            a.a.b.e.b following = next.s;
            if (following != null && following != next.t) {
                following.a(callback);
            }
        }
        // The track line is delayed and starts 0.25 after the artist line, so the two fades are
        // staggered.
        if (line.delayed) {
            tween.a_4 = 0.25F;
        }
        animations.a(tween);

    }

    /**
     * Puts the line into FADING_OUT_TO_ACTIVE, so finishFade will swap in the pending text. An
     * idle line is already invisible and swaps at once. An active line fades out first. A line
     * fading to idle only gets a new target. A line already fading to active is left alone and
     * picks up the new pending text when its fade ends.
     */
    public final void toggleLine(TrackLine line) {
        switch(line.state) {
            case IDLE:
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
                this.finishFade(line);
                break;
            case ACTIVE:
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
                this.fadeOutLine(line);
                break;
            case FADING_OUT_TO_IDLE:
                line.setState(FadeState.FADING_OUT_TO_ACTIVE);
        }

    }

    /**
     * Runs when a fade out ends. IDLE and ACTIVE lines are left unchanged.
     */
    public final void finishFade(TrackLine line) {
        switch(line.state) {
            case FADING_OUT_TO_IDLE:
                line.setState(FadeState.IDLE);
                break;
            case FADING_OUT_TO_ACTIVE:
                line.setState(FadeState.ACTIVE);
                this.fadeInLine(line);
                if (line == this.artistLine) {
                    this.artistText = this.pendingArtist;
                    this.artistLayout.a(this.artistText, 0.0F, 0.0F);
                    // The scroll length is read from the freshly laid-out text before the wrap is
                    // recomputed.
                    this.artistScroll = this.artistLayout.c.a().b_3;
                    this.updateArtistScroll();
                } else {
                    this.trackText = this.pendingTrack;
                    this.trackLayout.a(this.trackText, 0.0F, 0.0F);
                    this.trackScroll = this.trackLayout.c.a().b_3;
                    this.updateTrackScroll();
                }
        }

    }

    /**
     * Tweens the line's value to 1 over 1.0.
     */
    public final void fadeInLine(final TrackLine line) {
        this.animations.a(line);
        a.a.b.e.b tween = a.a.b.e.e_2.a(line, 1.0F, 1.0F, a.a.b.d.a_2.a_4);
        tween.f = false;
        if (line.delayed) {
            tween.a_4 = 0.25F;
        }
        this.animations.a(tween);

    }

    public final void setMetaData(String artist, String track) {
        DebugLog.debug(this, "New meta data, ARTIST: " + artist + ", TRACK: " + track);
        this.pendingArtist = artist;
        this.pendingTrack = track;
        // Objects.equals also handles null. Unchanged text only fades back in, without a fade out.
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

    /**
     * Undoes clear: lines not active and not heading to active fade back in with their current
     * text.
     */
    public final void unclear() {
        DebugLog.debug(this, "unclear()");
        TrackLine[] trackLines = this.lines;
        int count = trackLines.length;

        for(int index = 0; index < count; index++) {
            TrackLine line = trackLines[index];
            // A line heading to active is skipped so its pending text swap still happens.
            if (line.state != FadeState.ACTIVE && line.state != FadeState.FADING_OUT_TO_ACTIVE) {
                line.setState(FadeState.ACTIVE);
                this.fadeInLine(line);
            }
        }

    }

    /**
     * Always takes the mirrored path. Call drawScrolled with false for upright text.
     */
    public final void draw(a.c.a.o.t.k batch, a.c.a.o.b artistColor, a.c.a.o.b trackColor, float artistAlpha, float trackAlpha, float mirror) {
        this.drawScrolled(batch, artistColor, trackColor, artistAlpha, trackAlpha, true, mirror);
    }

    public final void drawScrolled(a.c.a.o.t.k batch, a.c.a.o.b artistColor, a.c.a.o.b trackColor, float artistAlpha, float trackAlpha, boolean flipped, float mirror) {
        // The scale depends on Settings.barCount, so a changed bar count forces a resize before
        // drawing.
        if (lastScale != computeScale()) {
            resize(((a.c.a.m.a.j) d.b.p.l.s_2).b, ((a.c.a.m.a.j) d.b.p.l.s_2).c);
        }

        if (this.artistLayout != null && this.trackLayout != null) {
            // Both lines fully faded, so nothing is drawn.
            if (this.artistLine.e_4 == 0.0F && this.trackLine.e_4 == 0.0F) {
                return;
            }
            float textHeight = this.artistLayout.c.a().c + this.trackLayout.c.a().c;
            float viewportHeight = this.camera.k;
            // Example: textHeight 100, viewportHeight 1000, scrollFraction 0.75 gives 50 + 0.25 *
            // 900 = 275. A fraction of 0.5 leaves offset at textHeight / 2.
            float offset = textHeight / 2.0F + (Settings.scrollFraction - 0.5F) * (viewportHeight - textHeight);
            if (flipped) {
                float mirrorLine = (mirror - 0.5F) * viewportHeight;
                // The mirrored copy is skipped unless the text clears the mirror line.
                if (offset < textHeight + mirrorLine) {
                    return;
                }

                // Reflects offset about mirrorLine, giving 2 * mirrorLine - offset. Example:
                // mirror 0.5 makes mirrorLine 0, so 275 becomes -275.
                offset -= (offset - mirrorLine) * 2.0F;
            }

            float trackY;
            if (flipped) {
                // The track line sits 0.7 of the artist height from the artist line. The mirrored
                // copy puts it on the other side.
                trackY = this.artistLayout.c.a().c * 0.7F + offset;
            } else {
                trackY = offset - this.artistLayout.c.a().c * 0.7F;
            }

            batch.a(this.assets.sText);
            batch.a(this.camera.f);
            batch.c();
            // GL_ONE / GL_ONE_MINUS_SRC_ALPHA.
            batch.a(1, 771);
            batch.a();
            if (flipped) {
                batch.f.b(this.flipMatrix);
            }

            // Each line is drawn twice so that a scrolling line wraps around.
            Matrix4 transform = batch.f;
            transform.a(this.trackIdle.e_4, trackY, 0.0F);
            batch.b(transform);
            this.assets.sText.a("u_color", trackColor.a_4, trackColor.b, trackColor.c, trackColor.d_4 * this.trackLine.e_4 * trackAlpha);
            this.trackLayout.a(batch);
            transform = batch.f;
            // The second copy is shifted left by the scroll length plus the gap.
            transform.a(this.trackIdle.e_4 - this.trackScroll - this.trackOffset, trackY, 0.0F);
            batch.b(transform);
            this.trackLayout.a(batch);
            transform = batch.f;
            transform.a(this.artistIdle.e_4, offset, 0.0F);
            batch.b(transform);
            this.assets.sText.a("u_color", artistColor.a_4, artistColor.b, artistColor.c, artistColor.d_4 * this.artistLine.e_4 * artistAlpha);
            this.artistLayout.a(batch);
            transform = batch.f;
            transform.a(this.artistIdle.e_4 - this.artistScroll - this.artistOffset, offset, 0.0F);
            batch.b(transform);
            this.artistLayout.a(batch);
            batch.d();
            batch.f.a();
        }
    }

    /**
     * The shorter side gets computeScale() and the longer side grows by the aspect ratio. Example:
     * barCount 22 and 1920x1080 give height about 909.1 and width about 1616.2.
     */
    public final void resize(int width, int height) {
        a.c.a.o.j cam = this.camera;
        float scale = this.computeScale();
        if (width > height) {
            cam.k = scale;
            cam.j = this.computeScale() * (float)width / (float)height;
        } else {
            cam.j = scale;
            cam.k = this.computeScale() * (float)height / (float)width;
        }

        cam.a();
        // Lines with a zero scroll length skip the recompute.
        if (this.artistScroll != 0.0F) {
            this.updateArtistScroll();
        }

        if (this.trackScroll != 0.0F) {
            this.updateTrackScroll();
        }

        this.lastScale = this.computeScale();
    }

    public final float computeScale() {
        // Example: barCount 22 gives about 909.09. A barCount of 0 gives infinity.
        return 2.0E4F / (float) Settings.barCount;
    }

    public final float computeMargin() {
        return this.computeScale() * 0.3F;
    }

    public final void updateArtistScroll() {
        // The text wraps only when it is longer than the view width minus the margin. The gap
        // between the copies is then the margin. Otherwise the second copy sits a full view width
        // to the left, off screen.
        this.artistWrapping = this.artistScroll > this.camera.j - this.computeMargin();
        this.artistOffset = this.artistWrapping ? this.computeMargin() : this.camera.j - this.artistScroll;
        // The scroll position restarts at 0.
        this.artistIdle.e_4 = 0.0F;
    }

    public final void updateTrackScroll() {
        this.trackWrapping = this.trackScroll > this.camera.j - this.computeMargin();
        this.trackOffset = this.trackWrapping ? this.computeMargin() : this.camera.j - this.trackScroll;
        this.trackIdle.e_4 = 0.0F;
    }

    public TrackInfoView(
        Assets assets) {
        super();
        this.assets = assets;
        this.camera = new a.c.a.o.j();
        this.animations = new a.a.b.e.d_2();
        this.artistText = "";
        this.trackText = "";
        this.pendingArtist = "";
        this.pendingTrack = "";
        this.artistIdle = new a.a.b.d.b();
        this.artistLine = new TrackLine("artist", false);
        this.trackIdle = new a.a.b.d.b();
        this.trackLine = new TrackLine("track", true);
        this.lines = new TrackLine[]{this.artistLine, this.trackLine};
        this.artistLayout = this.assets.fontBig.k();
        this.trackLayout = this.assets.fontSmall.k();
        // Vertical mirror transform
        Matrix4 flip = new Matrix4();
        float[] scaleY = (new Matrix4()).e;
        // Index 5 is the Y scale entry, so the product mirrors y.
        scaleY[5] = -1.0F;
        Matrix4.mul(flip.e, scaleY);
        this.flipMatrix = flip;
        // Empty text is laid out so draw can read heights before any metadata arrives.
        this.artistLayout.a("", 0.0F, 0.0F);
        this.trackLayout.a("", 0.0F, 0.0F);
    }

    /**
     * FADING_OUT_TO_X means the line is fading out and becomes X when the fade ends.
     */
    public static enum FadeState {
        IDLE, FADING_OUT_TO_IDLE, ACTIVE, FADING_OUT_TO_ACTIVE;

        private FadeState() {
        }
    }

    /**
     * The value e_4 runs from 0 to 1 and is multiplied into the line's color alpha when drawn.
     */
    public static final class TrackLine extends a.a.b.d.b {
        public final String name;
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
            return this.name + " with state " + this.state + " and value " + this.e_4;
        }
    }


}
