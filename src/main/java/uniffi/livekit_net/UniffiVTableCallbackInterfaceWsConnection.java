/*
 * The JNA layout of the WsConnection callback table: free and clone, then send, recv and
 * closeConnection, each a JNA callback whose signature must match its native slot.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

/** The table through which native code calls a WsConnection. */
@Structure.FieldOrder({"uniffiFree", "uniffiClone", "send", "recv", "closeConnection"})
public class UniffiVTableCallbackInterfaceWsConnection extends Structure {
    // JNA builds the native layout from the slot order in FieldOrder, not from the order the
    // fields are declared in.
    public UniffiCallbackInterfaceFree uniffiFree;
    public UniffiCallbackInterfaceClone uniffiClone;
    public UniffiCallbackInterfaceWsConnectionMethod0 send;
    public UniffiCallbackInterfaceWsConnectionMethod1 recv;
    public UniffiCallbackInterfaceWsConnectionMethod2 closeConnection;

    // UniffiLib's init function takes this by-value form; every slot is set here from the
    // constructor's arguments.
    public static class UniffiByValue extends UniffiVTableCallbackInterfaceWsConnection implements Structure.ByValue {
        public UniffiByValue(UniffiCallbackInterfaceFree uniffiFree, UniffiCallbackInterfaceClone uniffiClone,
                UniffiCallbackInterfaceWsConnectionMethod0 send, UniffiCallbackInterfaceWsConnectionMethod1 recv,
                UniffiCallbackInterfaceWsConnectionMethod2 closeConnection) {
            this.uniffiFree = uniffiFree;
            this.uniffiClone = uniffiClone;
            this.send = send;
            this.recv = recv;
            this.closeConnection = closeConnection;
        }
    }
}
