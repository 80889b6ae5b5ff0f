/*
 * Stand-in (stubs/) for the window system's part in GL surface views: the same as
 * ShadowWindowSurfaceView, in place of Robolectric's own GLSurfaceView shadow, so that the
 * native player's shadow (ShadowVideoViewSW) can build on it.
 */
package bf.cloud.android.stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowWindowGLSurfaceView extends ShadowWindowSurfaceView {
}
