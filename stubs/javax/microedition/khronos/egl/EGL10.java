// Stand-in for a phone's EGL, which is a device: only what libGDX's check for OpenGL ES 2.0 calls.
// The real interface's static set-up calls natives that the test host lacks.
package javax.microedition.khronos.egl;

/**
 * Lacks most of the real interface's methods and constants.
 */
public interface EGL10 extends EGL
{
    Object EGL_DEFAULT_DISPLAY = null;

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    boolean eglInitialize(EGLDisplay display, int[] majorMinor);

    boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int configSize, int[] configCount);

    boolean eglTerminate(EGLDisplay display);
}
