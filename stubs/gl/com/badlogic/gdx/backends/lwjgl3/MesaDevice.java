/*
 * Stand-in for the phone's GL device and the part of libGDX's Android backend that talks to it.
 * Robolectric has no EGL, so the Android backend cannot open a surface here. This opens an
 * off-screen OpenGL context on Mesa's software renderer (Debian's libegl1, libegl-mesa0,
 * libgl1-mesa-dri; surfaceless platform, pbuffer surface) through LWJGL's EGL binding and puts
 * libGDX's desktop GL20 in Gdx.gl / Gdx.gl20. Beside it: a Gdx.graphics with the surface size and
 * the frame's delta time, a Gdx.input that a run feeds touches to, a Gdx.app, and Gdx.files whose
 * internal files are the app's src/main/assets (on the test class path). It drives an
 * ApplicationListener (create, resize, render) and reads back what was drawn. Gles2Check below
 * answers the Android backend's one EGL question (is GLES 2 there?), so that libGDX's wallpaper
 * service can build its application; its own GL thread never gets a surface size and stays idle.
 * UnattachedEngine lets a wallpaper engine run that no system has attached. Its GL20 passes the
 * texture max anisotropy (GL_TEXTURE_MAX_ANISOTROPY_EXT) as 1: llvmpipe's anisotropic sampler
 * walks the whole footprint of a quad seen edge-on, unbounded, where a phone's GPU caps the work.
 */
package com.badlogic.gdx.backends.lwjgl3;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import java.lang.reflect.Proxy;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL10;
import org.lwjgl.egl.EGL14;
import org.lwjgl.egl.EXTPlatformBase;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.FunctionProvider;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class MesaDevice {
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;
    private static MesaDevice device;

    public int width, height;
    public float deltaTime = 1 / 60f;
    public long frameId;
    private InputProcessor processor;
    private int touchX, touchY;
    private boolean touched, justTouched;
    private long display, context, surface, config;

    /** The device, opened once per JVM, with a surface of the given size. */
    public static synchronized MesaDevice open(int width, int height) {
        if (device == null) device = new MesaDevice();
        device.resize(width, height);
        device.install();
        device.resetState();
        return device;
    }

    private MesaDevice() {
        GdxNativesLoader.load();
        Configuration.DISABLE_CHECKS.set(true);
        Configuration.OPENGL_EXPLICIT_INIT.set(true);
        display = EXTPlatformBase.eglGetPlatformDisplayEXT(EGL_PLATFORM_SURFACELESS_MESA, 0L, (java.nio.IntBuffer) null);
        int[] major = new int[1], minor = new int[1];
        if (display == 0 || !EGL10.eglInitialize(display, major, minor)) throw new GdxRuntimeException("No EGL display (Mesa)");
        EGL14.eglBindAPI(EGL14.EGL_OPENGL_API);
        PointerBuffer configs = PointerBuffer.allocateDirect(1);
        int[] count = new int[1];
        int[] attributes = {EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_BIT,
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
        if (!EGL10.eglChooseConfig(display, attributes, configs, count) || count[0] == 0) throw new GdxRuntimeException("No EGL config");
        config = configs.get(0);
        context = EGL10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL10.EGL_NONE});
        if (context == 0) throw new GdxRuntimeException("No EGL context");
    }

    private void resize(int width, int height) {
        if (surface != 0 && width == this.width && height == this.height) return;
        if (surface != 0) EGL10.eglDestroySurface(display, surface);
        this.width = width;
        this.height = height;
        surface = EGL10.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        if (!EGL10.eglMakeCurrent(display, surface, surface, context)) throw new GdxRuntimeException("eglMakeCurrent failed");
        if (Gdx.gl == null) {
            GL.create((FunctionProvider) EGL10::eglGetProcAddress);
            GL.createCapabilities();
        }
    }

    /** GL state as a fresh context has it, so one run's leftovers do not reach the next. */
    private void resetState() {
        GL20 gl = Gdx.gl;
        gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
        gl.glViewport(0, 0, width, height);
        gl.glDisable(GL20.GL_DEPTH_TEST);
        gl.glDisable(GL20.GL_CULL_FACE);
        gl.glDisable(GL20.GL_BLEND);
        gl.glDisable(GL20.GL_SCISSOR_TEST);
        gl.glDepthMask(true);
        gl.glUseProgram(0);
        gl.glActiveTexture(GL20.GL_TEXTURE0);
        processor = null;
        touched = justTouched = false;
    }

    /** Puts this device's GL, graphics, input, files and app into Gdx. */
    public void install() {
        Gdx.gl = Gdx.gl20 = new MesaGL20();
        Gdx.gl30 = null;
        Gdx.files = new Lwjgl3Files();
        Gdx.graphics = proxy(Graphics.class, (name, args) -> {
            switch (name) {
                case "getWidth": case "getBackBufferWidth": return width;
                case "getHeight": case "getBackBufferHeight": return height;
                case "getDeltaTime": case "getRawDeltaTime": return deltaTime;
                case "getFrameId": return frameId;
                case "getFramesPerSecond": return Math.round(1 / deltaTime);
                case "getDensity": return 2f;
                case "getPpiX": case "getPpiY": case "getPpcX": case "getPpcY": return 320f;
                case "supportsExtension": return Gdx.gl.glGetString(GL20.GL_EXTENSIONS).contains((String) args[0]);
                case "isContinuousRendering": return true;
                default: return null;
            }
        });
        Gdx.input = proxy(Input.class, (name, args) -> {
            switch (name) {
                case "getX": return touchX;
                case "getY": return touchY;
                case "isTouched": return touched && (args == null || (int) args[0] == 0);
                case "justTouched": return justTouched;
                case "setInputProcessor": processor = (InputProcessor) args[0]; return null;
                case "getInputProcessor": return processor;
                default: return null;
            }
        });
        Gdx.app = proxy(Application.class, (name, args) -> {
            switch (name) {
                case "getType": return Application.ApplicationType.Android;
                case "getVersion": return 35;
                case "getGraphics": return Gdx.graphics;
                case "getInput": return Gdx.input;
                case "getFiles": return Gdx.files;
                case "log": case "error": case "debug":
                    System.out.println("[" + args[0] + "] " + args[1]);
                    return null;
                case "postRunnable": ((Runnable) args[0]).run(); return null;
                default: return null;
            }
        });
    }

    interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(MesaDevice.class.getClassLoader(), new Class[]{type}, (self, method, args) -> {
            Object value = answer.answer(method.getName(), args);
            if (value != null || !method.getReturnType().isPrimitive()) return value;
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == void.class) return null;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            return r == int.class ? 0 : (Object) (short) 0;
        });
    }

    /** libGDX's desktop GL20 with the max anisotropy passed as 1 (see the top comment). */
    static class MesaGL20 extends Lwjgl3GL20 {
        @Override
        public void glTexParameterf(int target, int pname, float param) {
            super.glTexParameterf(target, pname, pname == 0x84FE ? 1 : param);
        }
    }

    /** A device whose frame buffers take no RGBA colour texture (as some phones), until the next open. */
    public void refuseRgbaFrameBuffers() {
        Gdx.gl = Gdx.gl20 = new MesaGL20() {
            int format;

            @Override
            public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, java.nio.Buffer pixels) {
                this.format = format;
                super.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
            }

            @Override
            public int glCheckFramebufferStatus(int target) {
                return format == GL20.GL_RGBA ? GL20.GL_FRAMEBUFFER_UNSUPPORTED : super.glCheckFramebufferStatus(target);
            }
        };
    }

    /** One frame of the listener, as the backend's render loop gives it. */
    public void frame(ApplicationListener listener, float delta) {
        deltaTime = delta;
        listener.render();
        Gdx.gl.glFinish();
        frameId++;
        justTouched = false;
    }

    /** A finger goes down, moves or lifts at (x, y) in screen pixels, y down. */
    public void touchDown(int x, int y) {
        touchX = x;
        touchY = y;
        touched = justTouched = true;
        if (processor != null) processor.touchDown(x, y, 0, Input.Buttons.LEFT);
    }

    public void touchDragged(int x, int y) {
        touchX = x;
        touchY = y;
        if (processor != null) processor.touchDragged(x, y, 0);
    }

    public void touchUp(int x, int y) {
        touchX = x;
        touchY = y;
        touched = false;
        if (processor != null) processor.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    /** What the surface shows now, rows bottom-up as GL reads them. */
    public Pixmap readPixels() {
        return Pixmap.createFromFrameBuffer(0, 0, width, height);
    }

    /** The RGBA8888 pixel at (x, y), y up as GL counts it. */
    public int pixel(int x, int y) {
        byte[] rgba = ScreenUtils.getFrameBufferPixels(x, y, 1, 1, false);
        return (rgba[0] & 0xff) << 24 | (rgba[1] & 0xff) << 16 | (rgba[2] & 0xff) << 8 | (rgba[3] & 0xff);
    }

    /** Robolectric shadow of the Android backend's graphics: GLES 2 is there (this device draws it). */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class Gles2Check {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /** Robolectric shadow of a wallpaper engine that no system has attached: it is not a preview. */
    @Implements(android.service.wallpaper.WallpaperService.Engine.class)
    public static class UnattachedEngine {
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }
}
