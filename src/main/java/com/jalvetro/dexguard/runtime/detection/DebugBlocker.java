/*
 * Runs a debugger check and a native check bound to the reflected method c, and turns their
 * outcome into an int status. blockDebugger stores the listener in e. If DebugDetector.d reports
 * true, it compares DebugDetector.c with a and returns 10, 16 or 0. Otherwise it resets a, derives
 * a time-based seed and XORs it with the HookDetector result. c() clears a and calls the listener
 * when one is set, while h and valueOf advance mod 128 along every path and their parity picks
 * between paired branches.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public class DebugBlocker extends d {

    /**
     * Equals 16, the value blockDebugger returns through its local connected when a and
     * DebugDetector.c differ on an odd counter.
     */
    public static final int DEBUGGER_CONNECTED = 0x10;
    /**
     * Reset to 0 by c() and blockDebugger, set to the native result when it reaches 15, and
     * compared with DebugDetector.c.
     */
    static int a;
    /**
     * Added to the first argument of a(...) to give the first character.
     */
    private static int b = 1390188503;
    /**
     * Base added to the requested length in a(...) and to a length read from the table.
     */
    private static int d = 97;
    /**
     * Listener stored by blockDebugger and notified by c(); when null, c() returns without
     * notifying.
     */
    private static OnAttackListener e;
    /**
     * Counter reduced % 128; each method advances it or valueOf from the other and tests the
     * parity to pick a branch.
     */
    private static int h;
    private static int valueOf = 1;
    /**
     * Table read by a(...) whenever f is null.
     */
    private static short[] values;
    private static byte[] f = {-77, 47, 119, -34, -107, 116, -102, 70, -66, 111, -109, 100, 77, 69, -44, -103, 108,
            -111, 106, 104, -81, -66, 66, -10, 85, -90, 88, -86, 75, -91, 121, -127, 80, -84, 91, 114};
    /**
     * Offset added to index before each table read in a(...).
     */
    private static int c = 43716654;

    /** Looked up by name in blockDebugger; resets the result and notifies the listener. */
    static synchronized void c() {
        // With h = 0, step is 91, so valueOf becomes 91 and the odd branch runs; next then becomes
        // 114 and h 114. Each branch clears a and returns early when e is null.
        int step = h + 92 - 1;
        int next = step % 128;
        valueOf = next;
        int branch = step % 2 == 0 ? 75 : 34;
        int zero = 0;
        if (branch != 34) {
            a = 0;
            if ((e != null ? 66 : 34) == 34) {
                return;
            }
        } else {
            a = 0;
            if ((e != null ? 0 : 1) == 1) {
                return;
            }
        }
        next += 23;
        h = next % 128;
        // Both branches call onAttack; the parity of next only picks which one.
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            e.onAttack();
            try {
                ((DebugBlocker) null).super$hashCode();
            } catch (Throwable t) {
                throw t;
            }
        } else {
            e.onAttack();
        }
    }

    public static synchronized int blockDebugger(OnAttackListener blockDebuggerListener) {
        e = blockDebuggerListener;
        // 86 means DebugDetector.d reported true; 76 skips to the native check below.
        int detectState = DebugDetector.d(new a.e()) ? 86 : 76;
        int connected = 16;
        int oddFlag = 1;
        if (detectState != 76) {
            int state = DebugBlocker.valueOf;
            // Equals state + 0x35, since x + y = (x ^ y) + 2(x & y); with valueOf 1, h becomes 54.
            int step = (state ^ 0x35) + ((state & 0x35) << 1);
            DebugBlocker.h = step % 128;
            int counter;
            int next;
            if ((step % 2 != 0 ? 1 : 0) != 1) {
                // When DebugDetector.c differs from a, the status is 10 or 16 depending on the
                // parity of h + 0x27.
                if ((DebugDetector.c != a ? 35 : 64) == 35) {
                    counter = DebugBlocker.h;
                    // (x & y) + (x | y) = x + y, so next is h + 39; with h 54 it is 93, odd,
                    // giving 16.
                    next = (counter & 0x27) + (counter | 0x27);
                    DebugBlocker.valueOf = next % 128;
                    return next % 2 == 0 ? 10 : connected;
                }
            } else {
                int detectorState = DebugDetector.c;
                int current = a;
                int branch;
                try {
                    int trap = 42 / 0;
                    branch = detectorState != current ? 0 : 95;
                } catch (Throwable t) {
                    throw t;
                }
                if (branch != 95) {
                    counter = DebugBlocker.h;
                    next = (counter & 0x27) + (counter | 0x27);
                    DebugBlocker.valueOf = next % 128;
                    return next % 2 == 0 ? 10 : connected;
                }
            }
            // Reached when the values are equal; odd parity returns 0.
            int tail = DebugBlocker.h + 1;
            DebugBlocker.valueOf = tail % 128;
            if ((tail % 2 == 0 ? 1 : 0) != 1) {
                return 0;
            }
            try {
                ((DebugBlocker) null).super$hashCode();
                return 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        a = 0;
        // Low 32 bits of the clock time, XORed with a constant, seed the native check.
        int seed = (int) System.currentTimeMillis() ^ 0x1476e95c;
        // ~-x is x - 1, so first reduces to -1390188421 minus the mode of spec 0.
        int first = -1390188421 - ~-View.MeasureSpec.getMode(0) - 1;
        int width = -AndroidCharacter.getEastAsianWidth('0');
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int index = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) - 43716654;
        int threadPriority = android.os.Process.getThreadPriority(0);
        // The second argument reduces to width - 94, by x + y = 2(x | y) - (x ^ y).
        a(first, ((width | 0xffffffa2) << 1) - (width ^ 0xffffffa2), index,
                (short) ((threadPriority & 0x14) + (threadPriority | 0x14) >> 6),
                (byte) (103 - ~-(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 1));
        int result;
        check: {
            try {
                // Resolves the static c() above and makes it accessible so it can be passed to the
                // native b with the seed.
                Method declaredMethod = DebugBlocker.class.getDeclaredMethod("c", null);
                declaredMethod.setAccessible(true);
                int hookState = HookDetector.c(HookDetector.a(b(seed, declaredMethod)));
                // Bitwise XOR of seed and hookState; seed 0b1100 with hookState 0b1010 gives
                // 0b0110.
                result = seed & ~hookState | ~seed & hookState;
                int afterOffset = -TextUtils.getOffsetAfter("", 0);
                // Reduces to Color.green(0) - 98; green of 0 is 0, so the total length in a(...)
                // becomes -1 and the length is read from the table.
                int greenOffset = -98 - ~-(-Color.green(0)) - 1;
                int capsMode = TextUtils.getCapsMode("", 0, 0);
                short edgeSlop = (short) (ViewConfiguration.getEdgeSlop() >> 16);
                int priority = android.os.Process.getThreadPriority(0);
                a((afterOffset ^ 0xad23686b) + ((0xad23686b & afterOffset) << 1), greenOffset,
                        (capsMode & 0xfd64efe6) + (0xfd64efe6 | capsMode),
                        edgeSlop, (byte) (88 - ((priority ^ 0x14) + ((priority & 0x14) << 1) >> 6)));
                // Below 15 the result goes to the tail and is returned there; otherwise it is kept
                // in a and 0 is returned.
                if ((result < 15 ? 0 : 1) == 0) {
                    break check;
                }
                a = result;
            } catch (Exception ex) {
                // Any exception from the reflection, native or HookDetector calls yields 10.
                return 10;
            }
            int state = DebugBlocker.valueOf;
            int step = state + 29;
            DebugBlocker.h = step % 128;
            // Both h updates read the same state, so only the second, valueOf + 35, remains.
            int nextStep = state + 36 - 1;
            DebugBlocker.h = nextStep % 128;
            return 0;
        }
        int counter = DebugBlocker.h;
        // Equals h + 0x63 by the same sum identity.
        int next = (counter & 0x63) + (counter | 0x63);
        DebugBlocker.valueOf = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 0) {
            try {
                try {
                    ((DebugBlocker) null).super$hashCode();
                } catch (Exception ex) {
                    return 10;
                }
            } catch (Throwable t) {
                throw t;
            }
        }
        int last = DebugBlocker.h + 65;
        DebugBlocker.valueOf = last % 128;
        // Odd parity returns the XOR result directly.
        if ((last % 2 == 0 ? 0 : oddFlag) != 0) {
            return result;
        }
        try {
            int trap = ((Object[]) null).length;
            return result;
        } catch (Throwable t) {
            throw t;
        }
    }

    /** Decodes an obfuscated string from the encoded table. */
    private static String a(int first, int lengthOffset, int index, short shift, byte mask) {
        StringBuilder builder = new StringBuilder();
        int base = d;
        // A total length of -1 marks that the real length is stored in the table at c + index.
        int length = lengthOffset + base;
        int emptyFlag;
        if ((length == -1 ? 99 : 32) != 99) {
            emptyFlag = 0;
        } else {
            emptyFlag = 1;
        }
        readLength: {
            if ((emptyFlag != 0 ? 0 : 1) == 0) {
                int step = h + 95;
                int next = step % 128;
                valueOf = next;
                if (step % 2 == 0) {
                    byte[] table = DebugBlocker.f;
                    int branch;
                    try {
                        int trap = ((Object[]) null).length;
                        branch = table != null ? 55 : 51;
                    } catch (Throwable t) {
                        throw t;
                    }
                    if (branch == 55) {
                        // The length byte plus d is cast to byte, so the value wraps into
                        // -128..127.
                        length = (byte) (DebugBlocker.f[DebugBlocker.c + index] + base);
                        break readLength;
                    }
                } else if (DebugBlocker.f != null) {
                    length = (byte) (DebugBlocker.f[DebugBlocker.c + index] + base);
                    break readLength;
                }
                // When f is null the length comes from values and is cast to short.
                length = (short) (values[DebugBlocker.c + index] + base);
                next += 67;
                h = next % 128;
            }
        }
        // A length of zero or less yields an empty string.
        if ((length > 0 ? 54 : 14) == 54) {
            // With adjust 1 for a table-read length, deltas run from c + index + length - 1 down
            // to c + index + 1, skipping the length entry; otherwise from c + index + length - 2
            // down to c + index.
            int start = index + length - 2 + DebugBlocker.c;
            int adjust;
            if ((emptyFlag != 0 ? 79 : 92) != 79) {
                adjust = 0;
            } else {
                int step = h + 47;
                valueOf = step % 128;
                adjust = 1;
            }
            int position = start + adjust;
            // The first character comes only from first + b; each later one adds a delta to the
            // previous.
            char current = (char) (first + DebugBlocker.b);
            builder.append(current);
            // Runs while count < length, so length characters are built in total.
            for (int count = 1; (count < length ? 0 : 1) != 1; count++) {
                int step = valueOf + 87;
                int next = step % 128;
                h = next;
                advance: {
                    if (step % 2 != 0) {
                        byte[] table = DebugBlocker.f;
                        try {
                            int trap = ((Object[]) null).length;
                        } catch (Throwable t) {
                            throw t;
                        }
                        if (table != null) {
                            // The delta is the table entry plus shift, narrowed to byte, then
                            // XORed with mask; += on a char wraps mod 65536.
                            current += (byte) (DebugBlocker.f[position] + shift) ^ mask;
                            position--;
                            break advance;
                        }
                    } else if (DebugBlocker.f != null) {
                        current += (byte) (DebugBlocker.f[position] + shift) ^ mask;
                        position--;
                        break advance;
                    }
                    // When f is null the same delta rule reads values, with a short cast.
                    current += (short) (values[position] + shift) ^ mask;
                    next += 35;
                    valueOf = next % 128;
                    position--;
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }

    /** Native check bound to the given method. */
    private static native long b(int seed, Method method);

    public interface OnAttackListener {
        void onAttack();
    }

    private int super$hashCode() {
        return super.hashCode();
    }

}
