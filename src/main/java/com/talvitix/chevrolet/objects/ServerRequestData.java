package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.async.HttpCallback;

/**
 * One request on its way: where it goes, its JSON text and envelope, the method id that decides
 * how a reply is stored, and the reply's code, message and data once it arrives. It is not
 * serialized itself.
 */
public class ServerRequestData {
    private String url;
    private String data;
    private HttpCallback callback;
    private int methodId;

    private int serverCode;
    private String serverMessage;
    private String serverMessageData;

    /**
     * The envelope that the upload task serializes into its "json" part.
     */
    public ServerRequest objData;
    /**
     * Set when the request carries image files, which are deleted after a successful reply.
     */
    public boolean hasImages;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public int getMethodId() {
        return methodId;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public String getServerMessageData() {
        return serverMessageData;
    }

    public void setServerMessageData(String serverMessageData) {
        this.serverMessageData = serverMessageData;
    }

    /**
     * Hands the reply to the caller as (code, message, data), data being the reply's Data JSON.
     */
    public void returnResult() {
        callback.callback(serverCode, serverMessage, serverMessageData);
    }
}
