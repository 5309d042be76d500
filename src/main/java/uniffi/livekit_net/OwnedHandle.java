package uniffi.livekit_net;

import bindings.NoHandle;
import bindings.ObjectHandle;

/** A native object's even handle: it is not in the handle map. */
public record OwnedHandle(NoHandle noHandle, long handle) implements ObjectHandle {}
