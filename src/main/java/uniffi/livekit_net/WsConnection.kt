/*
 * Kotlin side of the table's send, recv and closeConnection slots, each of them suspending.
 */
package uniffi.livekit_net

/** A websocket connection that native code drives through its callback table; the caller hands it in. */
interface WsConnection {
    suspend fun send(frame: ByteArray)

    suspend fun recv(): ByteArray?

    suspend fun closeConnection()
}
