/*
 * Wraps a commons-pool GenericKeyedObjectPool of Thrift stubs, each looked up by a string key.
 * init builds the pool from a config and from the factory that makes, validates and closes the
 * stubs. Callers then borrow a stub with getResource and must hand each one back once. After a
 * good call it goes back through returnResource so it can be reused; after a failed call it goes
 * through returnBrokenResource so it is destroyed. destroy closes the pool when the client shuts
 * down.
 */
package com.ralvalor.sboxClient.rpcstubpool;

import com.ralvalor.sboxClient.common.Utils;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyed pool of Thrift stubs. init builds the pool only; stubs are made when they are borrowed.
 */
public class RpcStubPool {

    private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

    /**
     * Null until init succeeds, so getResource and destroy throw NullPointerException if they are
     * called before init.
     */
    private GenericKeyedObjectPool<String, RpcClientInfo<?>> pool = null;

    public boolean init(long reqId, RpcStubPoolConfig config, RpcStubPoolFactory factory) {
        final String logFlag = "RpcStubPool.init";
        try {
            pool = new GenericKeyedObjectPool<String, RpcClientInfo<?>>(factory, config);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, Utils.getStackTrace(e));
            // Any exception from the pool constructor is logged and turned into false, so the
            // caller sees a flag rather than an exception.
            return false;
        }
        return true;
    }

    public RpcClientInfo<?> getResource(long reqId, String key) throws Exception {
        // Whether this waits or fails when every stub is in use follows the config's settings.
        // Exceptions go to the caller, including a factory failure to open a socket.
        return pool.borrowObject(key);
    }

    public void returnResource(long reqId, String key, RpcClientInfo<?> stub) {
        final String logFlag = "RpcStubPool.returnResource";
        try {
            pool.returnObject(key, stub);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, Utils.getStackTrace(e));
        }
    }

    public void returnBrokenResource(long reqId, String key, RpcClientInfo<?> stub) {
        final String logFlag = "RpcStubPool.returnBrokenResource";
        if (stub == null) {
            logger.warn("[lid:{}][{}] no stub to invalidate, key:{}", reqId, logFlag, key);
            return;
        }
        try {
            // invalidateObject destroys the stub through the factory, which closes its transport.
            // It also frees the stub's slot, so a later borrow opens a new connection.
            pool.invalidateObject(key, stub);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, Utils.getStackTrace(e));
        }
    }

    public void destroy(long reqId) throws Exception {
        final String logFlag = "RpcStubPool.destroy";
        logger.info("[lid:{}][{}] closing rpc stub pool", reqId, logFlag);
        pool.close();
    }
}
