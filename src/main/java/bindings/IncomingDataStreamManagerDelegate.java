/*
 * Three callbacks; stream ids arrive as long when opened but as String when closed.
 */
package bindings;

/** Receives the data streams that native code reports; the caller hands it in. */
public interface IncomingDataStreamManagerDelegate {
    void onByteStreamOpened(long streamId, String identity);

    void onTextStreamOpened(long streamId, String identity);

    void onStreamClosed(String streamId, String identity);
}
