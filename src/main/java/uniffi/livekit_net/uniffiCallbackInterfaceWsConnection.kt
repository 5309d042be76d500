/*
 * Lets native Rust code call a Kotlin WsConnection asynchronously. Each method entry looks up the
 * Kotlin object by handle, runs its suspend method in a GlobalScope coroutine, and reports the
 * outcome once through the completion callback with the caller's uniffiCallbackData. The launched
 * job is stored in the future map, and its handle is returned through the out dropped-callback
 * struct. The free and clone entries manage handles in the shared handle map, and register passes
 * the vtable of all entries to the native library.
 */
package uniffi.livekit_net

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object uniffiCallbackInterfaceWsConnection {
    internal object send : UniffiCallbackInterfaceWsConnectionMethod0 {
        override fun callback(`uniffiHandle`: Long,`frame`: RustBuffer.ByValue,uniffiFutureCallback: UniffiForeignFutureCompleteVoid,uniffiCallbackData: Long,`uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,) {
            // The handle is expected to map to a WsConnection; any other stored type makes this
            // cast throw before a coroutine is launched.
            val  uniffiObj = HandleMapConverter.INSTANCE.handleMap().get(uniffiHandle) as WsConnection
            // The frame is lifted inside the suspend block, so a conversion failure is caught and
            // reported like a failure of send itself.
            val makeCall: suspend () -> Unit = {
                uniffiObj.`send`(
                    ByteArrayConverter.INSTANCE.liftFromRustBuffer(
                        frame
                    ),
                )
            }
            // write() copies the struct's fields into native memory before the native callback
            // reads them; a default ByValue status stands for success.
            val uniffiHandleSuccess = { _: Unit ->
                val result = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData,result)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureResultVoid.UniffiByValue(callStatus))
            }
            // The call runs off the calling thread, so this method returns right after the launch
            // and the result reaches Rust later through uniffiFutureCallback.
            val job = GlobalScope.launch {
                val returnValue = try {
                    makeCall()
                } catch (e: Exception) {
                    // Status code 1 carries a serialized HttpException; code 2 carries only the
                    // exception's toString text, so the Rust side sees no type for other
                    // exceptions.
                    if (e is HttpException) {
                        // Expected error, serialize it
                        uniffiHandleError(UniffiRustCallStatus.create(1, ErrorConverter.INSTANCE.lowerAny(e)))
                    } else {
                        // Unexpected error, pass its description as a string
                        uniffiHandleError(UniffiRustCallStatus.create(2, StringConverter.INSTANCE.lower(e.toString())))
                    }
                    // Returning here skips the success path, so the completion callback fires once
                    // per call.
                    return@launch
                }
                uniffiHandleSuccess(returnValue)
            }
            // Storing the job under a handle lets the dropped callback locate this coroutine later
            // by that handle alone.
            val handle = RustCallHelpers.futureMap().insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(handle, uniffiForeignFutureDroppedCallbackImpl.INSTANCE))

        }
    }
    internal object recv : UniffiCallbackInterfaceWsConnectionMethod1 {
        override fun callback(`uniffiHandle`: Long,uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer,uniffiCallbackData: Long,`uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,) {
            val  uniffiObj = HandleMapConverter.INSTANCE.handleMap().get(uniffiHandle) as WsConnection
            // recv may yield null, which BodyConverter lowers together with non-null bytes into a
            // single RustBuffer.
            val makeCall: suspend () -> ByteArray? = {
                uniffiObj.`recv`(
                )
            }
            val uniffiHandleSuccess = { returnValue: ByteArray? ->
                val result = UniffiForeignFutureResultRustBuffer.UniffiByValue(
                    BodyConverter.INSTANCE.lowerIntoRustBuffer(returnValue),
                    UniffiRustCallStatus.ByValue(),
                )
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData,result)
            }
            // On error the return slot gets an empty RustBuffer, because the call status carries
            // the whole error payload.
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureResultRustBuffer.UniffiByValue(
                    RustBuffer.ByValue(),
                    callStatus
                ),)
            }
            val job = GlobalScope.launch {
                val returnValue = try {
                    makeCall()
                } catch (e: Exception) {
                    if (e is HttpException) {
                        // Expected error, serialize it
                        uniffiHandleError(UniffiRustCallStatus.create(1, ErrorConverter.INSTANCE.lowerAny(e)))
                    } else {
                        // Unexpected error, pass its description as a string
                        uniffiHandleError(UniffiRustCallStatus.create(2, StringConverter.INSTANCE.lower(e.toString())))
                    }
                    return@launch
                }
                uniffiHandleSuccess(returnValue)
            }
            val handle = RustCallHelpers.futureMap().insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(handle, uniffiForeignFutureDroppedCallbackImpl.INSTANCE))

        }
    }
    internal object closeConnection : UniffiCallbackInterfaceWsConnectionMethod2 {
        override fun callback(`uniffiHandle`: Long,uniffiFutureCallback: UniffiForeignFutureCompleteVoid,uniffiCallbackData: Long,`uniffiOutDroppedCallback`: UniffiForeignFutureDroppedCallbackStruct,) {
            val  uniffiObj = HandleMapConverter.INSTANCE.handleMap().get(uniffiHandle) as WsConnection
            val makeCall: suspend () -> Unit = {
                uniffiObj.`closeConnection`(
                )
            }
            val uniffiHandleSuccess = { _: Unit ->
                val result = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData,result)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureResultVoid.UniffiByValue(callStatus))
            }
            // Unlike send and recv, there is no HttpException branch here, so every exception
            // becomes status code 2 with a string description.
            val job = GlobalScope.launch {
                val returnValue = try {
                    makeCall()
                } catch (e: Exception) {
                    // Any error is unexpected here, pass its description as a string
                    uniffiHandleError(UniffiRustCallStatus.create(2, StringConverter.INSTANCE.lower(e.toString())))
                    return@launch
                }
                uniffiHandleSuccess(returnValue)
            }
            val handle = RustCallHelpers.futureMap().insert(job)
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(handle, uniffiForeignFutureDroppedCallbackImpl.INSTANCE))

        }
    }
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Removes this handle's entry from the shared handle map.
            HandleMapConverter.INSTANCE.handleMap().remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long) : Long {
            // Returns a new handle from the shared map for the same handle, which Rust then holds
            // separately.
            return HandleMapConverter.INSTANCE.handleMap().cloneHandle(handle)
        }
    }

    /**
     * The constructor arguments run free, clone, then the three methods in this order, and that
     * order decides which vtable slot each entry fills.
     */
    private var vtable = UniffiVTableCallbackInterfaceWsConnection.UniffiByValue(
        uniffiFree,
        uniffiClone,
        send,
        recv,
        closeConnection,
    )

    /**
     * Hands the vtable to the native library through its init function.
     */
    fun register(lib: UniffiLib) {
        lib.uniffi_livekit_net_fn_init_callback_vtable_wsconnection(vtable)
    }
}
