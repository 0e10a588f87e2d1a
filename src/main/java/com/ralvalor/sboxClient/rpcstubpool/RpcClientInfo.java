package com.ralvalor.sboxClient.rpcstubpool;

import org.apache.thrift.transport.TTransport;

/**
 * One pooled stub: the Thrift client and the transport it speaks over.
 */
public class RpcClientInfo<T> {
    private T client;

    private TTransport transport;

    /**
     * The pool factory checks and closes the transport, so it is kept beside the client that
     * speaks over it.
     */
    public RpcClientInfo(T client, TTransport transport) {
        this.client = client;
        this.transport = transport;
    }

    public T getClient() {
        return client;
    }

    public TTransport getTransport() {
        return transport;
    }
}
