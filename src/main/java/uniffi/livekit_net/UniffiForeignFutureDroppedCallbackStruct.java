/*
 * A two-field JNA struct that callback slots fill through a pointer native code passes in, so
 * native code can later drop the job by its handle.
 */
package uniffi.livekit_net;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** Filled by a callback: the handle of its job and what native code calls to drop it. */
@Structure.FieldOrder({"handle", "free"})
public class UniffiForeignFutureDroppedCallbackStruct extends Structure {
    public long handle;
    public UniffiForeignFutureDroppedCallback free;

    public UniffiForeignFutureDroppedCallbackStruct() {}

    // Maps the struct onto the native memory at pointer.
    public UniffiForeignFutureDroppedCallbackStruct(Pointer pointer) {
        super(pointer);
    }

    public UniffiForeignFutureDroppedCallbackStruct(long handle, UniffiForeignFutureDroppedCallback free) {
        this.handle = handle;
        this.free = free;
    }

    /** Copies the other's fields into this struct's native memory. */
    public void uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct other) {
        handle = other.handle;
        free = other.free;
        // Without write, the new values would stay in the Java fields only.
        write();
    }
}
