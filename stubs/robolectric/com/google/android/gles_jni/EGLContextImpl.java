/*
 * Stand-in (stubs/) for the device's EGL context handle, on the tests' class path only beside
 * EGLImpl: EGL10 makes one for EGL_NO_CONTEXT, and the real one starts the device's native GL.
 * This device has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		// Null here, where a device's context gives its GL object.
		return null;
	}
}
