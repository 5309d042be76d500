/*
 * Same scheme as HandleMapConverter, but for ObjectHandle. An OwnedHandle lowers to its raw
 * handle, any other ObjectHandle is stored in this converter's own static HandleMap, and each
 * value occupies exactly 8 bytes. Because the two converters keep separate maps, a key issued by
 * one is not looked up in the other.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import bindings.HandleMap;
import bindings.NoHandle;
import bindings.ObjectHandle;

import java.nio.ByteBuffer;

public final class ObjectHandleConverter implements FfiConverter {
    public static final ObjectHandleConverter INSTANCE = new ObjectHandleConverter();
    /**
     * Kept apart from HandleMapConverter's map, so keys issued here resolve only through this
     * converter's liftHandle.
     */
    private static final HandleMap handleMap = new HandleMap();

    private ObjectHandleConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize((ObjectHandle) value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeHandle((ObjectHandle) value, buf);
    }

    public long allocationSize(ObjectHandle value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return 8L;
    }

    public final HandleMap handleMap() {
        return handleMap;
    }

    public ObjectHandle liftHandle(long handle) {
        // An even handle wraps a native object; an odd one is looked up in the handle map.
        if ((handle & 1) == 0) {
            // Here even handles are wrapped as OwnedHandle, whereas HandleMapConverter wraps them
            // as BorrowedHandle.
            return new OwnedHandle(NoHandle.INSTANCE, handle);
        }
        return (ObjectHandle) handleMap().get(handle);
    }

    public Long lowerHandle(ObjectHandle objectHandle) {
        Intrinsics.checkNotNullParameter(objectHandle, "value");
        if (objectHandle instanceof OwnedHandle) {
            return ((OwnedHandle) objectHandle).handle();
        }
        // Any ObjectHandle that is not an OwnedHandle is inserted, and the returned key is what is
        // written.
        return handleMap().insert(objectHandle);
    }

    @Override
    public ObjectHandle read(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        return liftHandle(buf.getLong());
    }

    public void writeHandle(ObjectHandle value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(buf, "buf");
        buf.putLong(lowerHandle(value).longValue());
    }
}
