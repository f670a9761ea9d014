// Stand-in for the android-json-rpc library's JSONRPCException: a call failed, by an "error"
// member in the response or by an HTTP, I/O or JSON failure.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

    public JSONRPCException(String message) {
        super(message);
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
