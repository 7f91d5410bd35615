/*
 * Drops exactly one byte written while skipNext is set, then clears the flag and sends every later
 * byte on to the MultiFacade parent.
 */
package unnamed;

import java.io.IOException;

public final class SkipOnceOutputStream extends MultiFacade {
    public boolean skipNext;

    @Override
    public final void writeByte(int i) throws IOException {
        if (this.skipNext) {
            this.skipNext = false;
        } else {
            super.writeByte(i);
        }
    }

    public SkipOnceOutputStream(Object obj, int i) {
        super(obj, i);
    }
}
