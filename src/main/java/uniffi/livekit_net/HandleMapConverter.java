/*
 * Converts HandleRef values to 8-byte handles and back. Lowering sends a BorrowedHandle's own
 * handle, or stores any other HandleRef in a static HandleMap and sends the key it returns.
 * Lifting reverses this by testing the handle's low bit. allocationSize is fixed at 8 to match the
 * single putLong and getLong.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import bindings.HandleMap;
import bindings.HandleRef;
import bindings.NoHandle;

import java.nio.ByteBuffer;

public final class HandleMapConverter implements FfiConverter {
    public static final HandleMapConverter INSTANCE = new HandleMapConverter();
    /**
     * Static, so a key issued by lowerHandle can be resolved by a later liftHandle call from any
     * caller of INSTANCE.
     */
    private static final HandleMap handleMap = new HandleMap();

    private HandleMapConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize((HandleRef) value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeHandle((HandleRef) value, buf);
    }

    public long allocationSize(HandleRef value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return 8L;
    }

    public final HandleMap handleMap() {
        return handleMap;
    }

    public HandleRef liftHandle(long handle) {
        // An even handle wraps a native object; an odd one is looked up in the handle map.
        if ((handle & 1) == 0) {
            return new BorrowedHandle(NoHandle.INSTANCE, handle);
        }
        return (HandleRef) handleMap().get(handle);
    }

    public Long lowerHandle(HandleRef handleRef) {
        Intrinsics.checkNotNullParameter(handleRef, "value");
        if (handleRef instanceof BorrowedHandle) {
            return ((BorrowedHandle) handleRef).handle();
        }
        // The key returned by insert is what crosses to native code. liftHandle depends on such
        // keys having the low bit set, so that they are routed back to this map.
        return handleMap().insert(handleRef);
    }

    @Override
    public HandleRef read(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        return liftHandle(buf.getLong());
    }

    public void writeHandle(HandleRef value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(buf, "buf");
        buf.putLong(lowerHandle(value).longValue());
    }
}
