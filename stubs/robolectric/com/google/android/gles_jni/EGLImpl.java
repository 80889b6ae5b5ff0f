/*
 * Stand-in (stubs/) for the device's EGL driver, which Robolectric lacks: the JVM loads
 * javax.microedition.khronos.egl outside Robolectric's sandbox, and EGLContext.getEGL() makes
 * this class, whose real counterpart needs the device's native library. It is on the tests' class
 * path only. Its display initialises and offers no configs, nothing can be created on it, and
 * everything else fails plainly.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static final EGLDisplay DISPLAY = new EGLDisplay() {
	};

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return DISPLAY;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return display == DISPLAY;
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
			int[] numConfig) {
		// No config ever matches here, whereas a device's driver lists the configs that fit
		// attribList.
		numConfig[0] = 0;
		return display == DISPLAY;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		numConfig[0] = 0;
		return display == DISPLAY;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return false;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
			int[] attribList) {
		return EGL_NO_CONTEXT;
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
			int[] attribList) {
		return EGL_NO_SURFACE;
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return EGL_NO_SURFACE;
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
			int[] attribList) {
		return EGL_NO_SURFACE;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return false;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return false;
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return false;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return EGL_NO_CONTEXT;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return EGL_NO_DISPLAY;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		return null;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return false;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return false;
	}

	@Override
	public int eglGetError() {
		// The error stays EGL_SUCCESS even after the calls above fail, unlike a real driver, which
		// reports why the last call failed.
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return display == DISPLAY;
	}

	@Override
	public boolean eglReleaseThread() {
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
