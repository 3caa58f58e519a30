/*
 * Packs several unrelated callbacks into one object: each method casts the two untyped slots to
 * the types it needs, and kind chooses what r and f do. b binds an array of values to a program at
 * 1-based positions by runtime type. g removes a source from a registry under its lock. j drives
 * an adapter through one of two calls chosen by a configured threshold. f either forwards both
 * slots to its argument or, for kind 4, stores the argument in a controller's state and settles
 * that state's pending future.
 */
package ads;

import android.content.Context;

import f6.o_2;

import j3.r_2;

import k4.au1;
import k4.b40;
import k4.c11;
import k4.en0;
import k4.fn0;
import k4.go0;
import k4.jf1;
import k4.jl0;
import k4.ko0;
import k4.m30;
import k4.mi0;
import k4.n70;
import k4.p21;
import k4.rk0;
import k4.tf1;
import k4.tq;
import k4.wk;
import k4.yi1;

import ads.d_2;

import w4.g_2;
import w4.h_2;

public final class MultiTask implements d_2, rk0, au1, fn0, w4.c_2 {

    /**
     * Selects which of the merged behaviours this instance performs.
     */
    public int kind;

    /**
     * Contents depend on the constructor, and a method whose casts meet non-null slots of other
     * types throws ClassCastException.
     */
    public Object first;
    public Object second;

    public MultiTask() {
        kind = 1;
    }

    public MultiTask(String str) {
        // Leaves kind 0 and second null, so b binds nothing.
        this(str, 0, null);
    }

    public MultiTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    public MultiTask(String str, tq tqVar) {
        kind = 5;
        first = str;
        second = tqVar;
    }

    @Override
    public final String a() {
        return (String) first;
    }

    @Override
    public final void b(n1.d_2 program) {
        // A null second binds nothing; {null, "x", true} leads to f(1), g("x", 2) and c(3, 1L).
        Object[] bindArgs = (Object[]) second;
        if (bindArgs != null) {
            int length = bindArgs.length;
            int index = 0;
            while (index < length) {
                Object arg = bindArgs[index];
                // binding positions start at 1
                index++;
                if (arg == null) {
                    program.f(index);
                } else if (arg instanceof byte[]) {
                    program.a(index, (byte[]) arg);
                } else if (arg instanceof Float) {
                    program.b(((Float) arg).floatValue(), index);
                } else if (arg instanceof Double) {
                    program.b((Double) arg, index);
                } else if (arg instanceof Long) {
                    program.c(index, (Long) arg);
                } else if (arg instanceof Integer) {
                    program.c(index, ((Integer) arg).intValue());
                } else if (arg instanceof Short) {
                    program.c(index, ((Short) arg).shortValue());
                } else if (arg instanceof Byte) {
                    program.c(index, ((Byte) arg).byteValue());
                } else if (arg instanceof String) {
                    program.g((String) arg, index);
                } else if (arg instanceof Boolean) {
                    program.c(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
                } else {
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                }
            }
        }
    }

    @Override
    public final void d(Object obj) {
        ((jl0) obj).i((String) first, (String) second);
    }

    @Override
    public final void g(g_2 task) {
        o_2 registry = (o_2) first;
        h_2 source = (h_2) second;

        // The removal runs while holding registry.f, so it is serialized with any other code that
        // locks that object.
        synchronized(registry.f) {
            registry.e.remove(source);
        }
    }

    @Override
    public final void j(boolean enabled, Context context, mi0 info) throws en0 {
        p21 config = (p21) first;
        c11 holder = (c11) second;
        
        try {
            ((tf1) holder.b).c(enabled);
            // Below the integer read from the wk.x0 setting, Q is called without the context;
            // otherwise the context is wrapped in i4.b_2 and passed to l1.
            if (config.c.i < ((Integer) r_2.d.c.a(wk.x0)).intValue()) {
                tf1 adapter = (tf1) holder.b;
                try {
                    adapter.a.Q();
                } catch (Throwable e) {
                    // Throwables from the adapter become jf1, which the outer catch logs and
                    // rethrows as en0 carrying the original throwable as cause.
                    throw new jf1(e);
                }
            } else {
                tf1 adapter = (tf1) holder.b;
                try {
                    adapter.a.l1(new i4.b_2<>(context));
                } catch (Throwable e) {
                    throw new jf1(e);
                }
            }
        } catch (jf1 e) {
            m30.f("Cannot show interstitial.");
            throw new en0(e.getCause());
        }
    }
 
    @Override
    public final void r(Throwable th) {
        // Only kind 4 reacts, and only while the wk.x4 flag is true.
        if (kind != 4) {
            return;
        }

        if (((Boolean) r_2.d.c.a(wk.x4)).booleanValue()) {
            i3.r_2.A.g.e("omid native display exp", th);
        }
    }

    @Override
    public final void f(Object obj) {
        // Other kinds pass first and second to a0, and the String and tq constructor fills them
        // with matching types.
        if (kind != 4) {
            ((n70) obj).a0((String) first, (tq) second);
            return;
        }

        go0 controller = (go0) second;
        n70 target = (n70) obj;
        ko0 state = controller.k;
        // The target is stored and the pending future n is read under the state's monitor, in two
        // separate lock blocks.
        synchronized (state) {
            state.k = target;
        }

        go0 controller2 = (go0) second;
        ko0 state2 = controller2.k;
        b40 future;
        synchronized (state2) {
            future = state2.n;
        }

        yi1 value = controller2.r((String) first, true);
        // A non-null value completes a present future, a null one cancels it, and when there is no
        // future nothing happens.
        if (value != null && future != null) {
            future.a(value);
        } else if (future != null) {
            future.cancel(false);
        }
    }

    public MultiTask(go0 go0Var) {
        kind = 4;
        second = go0Var;
        first = "Google";
    }

}
