/*
 * Serves the receiving side of a Binder interface that exposes a byte stream across processes.
 * Each transaction code from 1 to 7 first checks the interface token, then reads or moves the
 * buffered position of the ya1 object this stub must be. The data is a list b of ByteArray chunks:
 * c indexes the current chunk and d counts the bytes already consumed in it. Every access to that
 * position happens while holding the lock g. Every handled reply writes the no-exception header
 * before its result, and a chunk that is the very object ya1.i marks the end of the data.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import anet.channel.bytes.ByteArray;

import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Only the transaction dispatch lives here, and every handled code casts this to ya1, so an
 * instance that is not a ya1 fails with ClassCastException on its first such call.
 */
public abstract class ParcelableInputStreamStub extends Binder implements xa1 {
    /**
     * Callers must write this token first in every data parcel; enforceInterface rejects a
     * mismatch, and INTERFACE_TRANSACTION returns it unchanged.
     */
    private static final String DESCRIPTOR = "anetwork.channel.aidl.ParcelableInputStream";

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION is the platform's descriptor query. Every other code goes through
        // the switch, and codes it does not know fall back to Binder's default handling.
        if (code != INTERFACE_TRANSACTION) {
            byte[] buffer = null;
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    ya1 stream = (ya1) this;
                    // Once the flag in a is set, this call fails at once, before the lock is
                    // taken.
                    if (stream.a.get()) {
                        throw new RuntimeException("Stream is closed");
                    }
                    // bytes left from the current position to the end of the buffered data
                    int available = 0;
                    ReentrantLock lock = stream.g;
                    lock.lock();
                    try {
                        // When c equals the list size, the position is past the last chunk and the
                        // answer stays 0. Otherwise the lengths of the current chunk and all later
                        // ones are summed and the d bytes already read are subtracted. For
                        // example, chunks of 100 and 50 bytes with c on the first and d=30 give
                        // 150-30=120.
                        if (stream.c != stream.b.size()) {
                            ListIterator iterator = stream.b.listIterator(stream.c);
                            while (iterator.hasNext()) {
                                available += ((ByteArray) iterator.next()).getDataLength();
                            }
                            available -= stream.d;
                        }
                    } finally {
                        lock.unlock();
                    }
                    reply.writeNoException();
                    reply.writeInt(available);
                    return true;
                }
                // Code 2 takes no arguments and returns nothing; it calls h(), the same call code
                // 3 makes before it fails on a timeout or an interrupt.
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    ((ya1) this).h();
                    reply.writeNoException();
                    return true;
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    ya1 stream = (ya1) this;
                    if (stream.a.get()) {
                        throw new RuntimeException("Stream is closed");
                    }
                    ReentrantLock lock = stream.g;
                    lock.lock();
                    int value;
                    try {
                        // Each pass returns a byte, returns -1 at the end marker, or moves to the
                        // next chunk. When the position is past the last chunk, it first waits on
                        // condition h for up to f milliseconds, and a timed-out wait calls h() and
                        // throws, so a read cannot block forever.
                        while (true) {
                            // wait for more data while the current position is at the end of the list
                            if (stream.c == stream.b.size()) {
                                if (!stream.h.await(stream.f, TimeUnit.MILLISECONDS)) {
                                    stream.h();
                                    throw new RuntimeException("await timeout.");
                                }
                                continue;
                            }
                            ByteArray array = (ByteArray) stream.b.get(stream.c);
                            // The check is by identity: at the end marker the read returns -1 and
                            // the position stays put, so every later read also returns -1.
                            if (array == ya1.i) {
                                value = -1;
                                break;
                            }
                            if (stream.d < array.getDataLength()) {
                                byte[] bytes = array.getBuffer();
                                int offset = stream.d;
                                value = bytes[offset] & 0xFF;
                                stream.d = offset + 1;
                                break;
                            }
                            // The current chunk is used up, so j() is called before c moves to the
                            // next chunk and d restarts at 0. The loop then retries and waits
                            // again if no chunk follows.
                            stream.j();
                            stream.c++;
                            stream.d = 0;
                        }
                    } catch (InterruptedException e) {
                        stream.h();
                        throw new RuntimeException("await interrupt");
                    } finally {
                        lock.unlock();
                    }
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the buffer size crosses in the data parcel, followed by offset and
                    // count in that order. The reply carries the count from i() and then the whole
                    // freshly allocated array, from which the caller copies the bytes back.
                    int size = data.readInt();
                    if (size >= 0) {
                        buffer = new byte[size];
                    }
                    int offset = data.readInt();
                    int count = data.readInt();
                    int read = ((ya1) this).i(buffer, offset, count);
                    reply.writeNoException();
                    reply.writeInt(read);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is the same read as code 4, with offset 0 and count equal to the whole
                    // array length.
                    int size = data.readInt();
                    if (size >= 0) {
                        buffer = new byte[size];
                    }
                    int read = ((ya1) this).i(buffer, 0, buffer.length);
                    reply.writeNoException();
                    reply.writeInt(read);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike code 3, skipping never waits and never checks the closed flag. It
                    // stops at the end marker or past the last chunk, and a count of 0 or less
                    // skips nothing.
                    int count = data.readInt();
                    ya1 stream = (ya1) this;
                    ReentrantLock lock = stream.g;
                    lock.lock();
                    int skipped = 0;
                    try {
                        while (skipped < count && stream.c != stream.b.size()) {
                            ByteArray array = (ByteArray) stream.b.get(stream.c);
                            if (array == ya1.i) {
                                break;
                            }
                            int dataLength = array.getDataLength();
                            int offset = stream.d;
                            int remainingInArray = dataLength - offset;
                            int remainingToSkip = count - skipped;
                            // Worked case: count=80, current chunk 50 bytes with d=20, next chunk
                            // 100 bytes. The first pass has 30 left, fewer than 80, so skipped
                            // becomes 30, j() runs and c advances. The second pass has 100 left
                            // against 50 still to skip, so d becomes 50 and skipped ends at 80.
                            if (remainingInArray < remainingToSkip) {
                                skipped += remainingInArray;
                                stream.j();
                                stream.c++;
                                stream.d = 0;
                                continue;
                            }
                            stream.d = offset + remainingToSkip;
                            skipped = count;
                        }
                    } finally {
                        lock.unlock();
                    }
                    reply.writeNoException();
                    reply.writeLong(skipped);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    // Code 7 returns field e as it stands, without the lock and without the closed
                    // check.
                    int length = ((ya1) this).e;
                    reply.writeNoException();
                    reply.writeInt(length);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        } else {
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }
}
