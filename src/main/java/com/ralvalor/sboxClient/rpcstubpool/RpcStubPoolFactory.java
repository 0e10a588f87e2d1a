/*
 * Gives the pool its life-cycle hooks for stubs. makeObject opens one connection per stub to the
 * fixed host and port and wraps it in a generated ThirdServiceStub client. validateObject reports
 * whether that connection is still open, and destroyObject closes it.
 */
package com.ralvalor.sboxClient.rpcstubpool;

import com.ralvalor.sboxClient.thriftstub.ThirdServiceStub;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * Makes, validates and closes the pooled stubs. serverMode 1 is a blocking server over a plain
 * socket; any other mode (the default 3 is a non-blocking server) needs framing.
 */
public class RpcStubPoolFactory extends BaseKeyedPoolableObjectFactory<String, RpcClientInfo<?>> {

    private String host;
    private int port;
    private int serverMode;
    /**
     * TSocket uses this as its timeout in milliseconds, for both the connect and later reads.
     */
    private int timeout;

    public RpcStubPoolFactory(String host, int port, int serverMode, int timeout) {
        this.host = host;
        this.port = port;
        this.serverMode = serverMode;
        this.timeout = timeout;
    }

    @Override
    public RpcClientInfo<?> makeObject(String key) throws Exception {
        // Any other key throws, so the borrow fails instead of making a stub for a service this
        // factory does not know.
        if (!"thirdOperate".equals(key)) {
            throw new IllegalArgumentException("unknown rpc stub key: " + key);
        }
        TTransport transport = new TSocket(host, port, timeout);
        if (serverMode != 1) {
            transport = new TFramedTransport(transport);
        }
        // Opening the transport here means a borrow fails at once, with the connection error, when
        // the server is down.
        transport.open();
        return new RpcClientInfo<ThirdServiceStub.Client>(new ThirdServiceStub.Client(new TBinaryProtocol(transport)), transport);
    }

    @Override
    public boolean validateObject(String key, RpcClientInfo<?> stub) {
        // This only checks the local socket state. A connection that the server has closed can
        // still report open until a read or write on it fails.
        return stub.getTransport().isOpen();
    }

    @Override
    public void destroyObject(String key, RpcClientInfo<?> stub) {
        stub.getTransport().close();
    }
}
