// Stand-in for a renderer, for the headless backend, which has none: it answers what libGDX asks
// while it builds textures, shaders and meshes (compiling and linking succeed, handles are
// counted) and draws nothing.
package com.badlogic.gdx.backends.headless.mock.graphics;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class MockGL20
{
    private MockGL20()
    {
    }

    public static GL20 create()
    {
        final AtomicInteger handles = new AtomicInteger();
        // Unlike libGDX's headless MockGL20, whose methods do nothing and return 0, this proxy
        // writes results into the caller's buffers and answers most int calls with a new nonzero
        // handle.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) ->
        {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
            {
                // Compile and link status are true; a program has no active attributes or uniforms.
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            else if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer)
            {
                IntBuffer buffer = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++)
                {
                    buffer.put(buffer.position() + i, handles.incrementAndGet());
                }
            }
            else if (type == int.class)
            {
                if (name.equals("glGetError"))
                {
                    return GL20.GL_NO_ERROR;
                }
                if (name.equals("glCheckFramebufferStatus"))
                {
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                }
                // Shaders, programs, textures, buffers and uniform or attribute locations.
                return handles.incrementAndGet();
            }
            else if (type == boolean.class)
            {
                return false;
            }
            else if (type == String.class)
            {
                return name.equals("glGetString") ? "stand-in" : "";
            }
            return null;
        });
    }
}
