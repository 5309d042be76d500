package uniffi.livekit_net;

import bindings.HandleRef;
import bindings.NoHandle;

/** A native value's even handle, borrowed: it is not in the handle map. */
public record BorrowedHandle(NoHandle noHandle, long handle) implements HandleRef {}
