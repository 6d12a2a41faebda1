// Stand-in for a phone's EGL, which is a device: one display that offers one config matching any
// request, so that a GL view can be built on a host without a GPU.
package javax.microedition.khronos.egl;

public abstract class EGLContext
{
    private static final EGL EGL_INSTANCE = new EGL10()
    {
        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay)
        {
            return new EGLDisplay()
            {
            };
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor)
        {
            if (majorMinor != null)
            {
                // Always reports EGL 1.4, whatever the display.
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int configSize, int[] configCount)
        {
            if (configs != null && configSize > 0)
            {
                configs[0] = new EGLConfig()
                {
                };
            }
            // Ignores the attributes and reports one match, where a real device filters.
            configCount[0] = 1;
            return true;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display)
        {
            return true;
        }
    };

    public static EGL getEGL()
    {
        return EGL_INSTANCE;
    }
}
