/*
 * Each setter writes one field of GenericKeyedObjectPool.Config, so a config can be filled in with
 * setter calls and then passed to RpcStubPool.init. Fields that have no setter here keep the
 * library defaults.
 */
package com.ralvalor.sboxClient.rpcstubpool;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pool settings; the fields are GenericKeyedObjectPool.Config's, the setters are what
 * SboxThirdClient sets.
 */
public class RpcStubPoolConfig extends GenericKeyedObjectPool.Config {

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * Idle testing only happens when the pool's evictor runs. That needs
     * timeBetweenEvictionRunsMillis to be positive, and this class has no setter for it.
     */
    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }
}
