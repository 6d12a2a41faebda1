// Stand-in for the Android desugar runtime's stack-trace printer, known here only by its shrunk
// name; no registry serves it.
package com.google.a.a.a.a.a;

public final class a
{
    public static void a(Throwable throwable)
    {
        throwable.printStackTrace();
    }
}
