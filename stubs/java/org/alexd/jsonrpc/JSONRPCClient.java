// Stand-in for the android-json-rpc library's JSONRPCClient: a JSON-RPC 2.0 client that POSTs each
// call to one URL. The request is {"jsonrpc":"2.0","id":n,"method":...,"params":[...]}; the
// response's "result" object is returned and its "error" member is thrown.
package org.alexd.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONRPCClient {

    private final String mUrl;
    private int mConnectionTimeout;
    private int mSoTimeout;
    private int mNextId = 1;

    private JSONRPCClient(String url) {
        mUrl = url;
    }

    public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
        return new JSONRPCClient(url);
    }

    /**
     * Milliseconds to wait for the connection; 0 waits forever.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Milliseconds to wait for the response data; 0 waits forever.
     */
    public void setSoTimeout(int soTimeout) {
        mSoTimeout = soTimeout;
    }

    /**
     * Calls the method with the params as a JSON array and returns the "result" object, or null
     * when the result is missing or not an object.
     */
    public JSONObject callJSONObject(String method, Object... params) throws JSONRPCException {
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("id", mNextId++);
            request.put("method", method);
            JSONArray jsonParams = new JSONArray();
            for (Object param : params) {
                jsonParams.put(param);
            }
            request.put("params", jsonParams);

            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                connection.setConnectTimeout(mConnectionTimeout);
                connection.setReadTimeout(mSoTimeout);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.toString().getBytes("UTF-8"));
                out.close();

                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new JSONRPCException("HTTP error " + code);
                }
                JSONObject response = new JSONObject(read(connection.getInputStream()));
                if (response.has("error") && !response.isNull("error")) {
                    Object error = response.get("error");
                    if (error instanceof JSONObject) {
                        throw new JSONRPCException(((JSONObject) error).optString("message", error.toString()));
                    }
                    throw new JSONRPCException(error.toString());
                }
                return response.optJSONObject("result");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new JSONRPCException("IO error: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid JSON response", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
