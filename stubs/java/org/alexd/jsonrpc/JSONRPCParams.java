// Stand-in for the android-json-rpc library's JSONRPCParams: the protocol versions a client can
// speak.
package org.alexd.jsonrpc;

public class JSONRPCParams {

    public enum Versions {
        VERSION_2
    }
}
