/*
 * Wraps a pool of Thrift `ThirdServiceStub.Client` connections and exposes one blocking call per
 * remote operation, each returning a `Result<String>`. A constructor stores the host, port, mode,
 * timeout and pool settings, `init` then builds an `RpcStubPoolFactory` and `RpcStubPool` from
 * those fields, and every operation borrows a client under the key "thirdOperate", calls the
 * server and hands the client back. A client that completes a call goes back through
 * `returnResource`; one that threw a `TException` goes back through `returnBrokenResource`.
 * Failing to get a client or a transport error both yield code 553 with a null value, while server
 * replies pass through unchanged. `init` must run before any operation, and `shutDown` destroys
 * the pool and clears the reference.
 */
package com.ralvalor.sboxClient.main;

import com.ralvalor.sboxClient.common.Utils;
import com.ralvalor.sboxClient.rpcstubpool.RpcClientInfo;
import com.ralvalor.sboxClient.rpcstubpool.RpcStubPool;
import com.ralvalor.sboxClient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.sboxClient.rpcstubpool.RpcStubPoolFactory;
import com.ralvalor.sboxClient.thriftstub.ThirdServiceStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.List;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SboxThirdClient {
	
	private static Logger logger = LoggerFactory.getLogger(SboxThirdClient.class);

    /**
     * Built in `init` from the host, port, mode and timeout fields; null until then.
     */
    private RpcStubPoolFactory rpcfactory = null;
    /**
     * Shared by every operation method and by `shutDown`. It stays null until `init` runs and
     * returns to null after a successful `shutDown`.
     */
    private RpcStubPool rpcstubpool = null;
    /**
     * Filled with fixed limits by the first two constructors; the third constructor replaces this
     * object with the caller's config as given.
     */
    private RpcStubPoolConfig config = new RpcStubPoolConfig();
    /**
     * Left at the int default of 0 when the two-argument constructor is used, and that 0 is what
     * `init` passes to the factory.
     */
    private int timeout;
    /**
     * Only the third constructor changes this value; otherwise `init` hands 3 to the factory as
     * given.
     */
    private int serverMode = 3;
    /**
     * Placeholders until a constructor runs; every constructor overwrites both host and port.
     */
    private String sHost = "";
    private int sPort = -1;
	
	/**
	 * Uses the default pool settings below and leaves `timeout` at 0 and `serverMode` at 3. The
	 * pool is not created until `init` is called.
	 */
	public SboxThirdClient(String serverHost, int serverPort) {
		sHost = serverHost;
        sPort = serverPort;
		
		// Active and idle caps are both 100, so up to 100 clients may be borrowed at once and up
		// to 100 may sit idle in the pool.
		config.setMaxActive(100);
        config.setMaxIdle(100);
        // Bounds how long a borrow may wait for a free client when all 100 are in use; the unit is
        // whatever `RpcStubPoolConfig` uses.
        config.setMaxWait(3000);
        // With idle testing off, idle clients are only checked when borrowed, through the
        // test-on-borrow flag below. 60 * 60 * 1000 = 3,600,000 milliseconds.
        config.setTestWhileIdle(false);
        // 3600秒的空闲驱逐
        config.setMinEvictableIdleTimeMillis(60 * 60 * 1000);
        // Testing on borrow but not on return means each client is checked just before a call uses
        // it, not when it is handed back.
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
	}
	
	/**
	 * Same pool defaults as the two-argument constructor, but also stores a caller-chosen timeout
	 * that `init` passes to the factory.
	 */
	public SboxThirdClient(String serverHost, int serverPort, int timeout) {
		sHost = serverHost;
        sPort = serverPort;
        this.timeout = timeout;
		
		// These settings repeat the first constructor's, so a change to the defaults has to be
		// made in both constructors.
		config.setMaxActive(100);
        config.setMaxIdle(100);
        config.setMaxWait(3000);
        config.setTestWhileIdle(false);
        // 3600秒的空闲驱逐
        config.setMinEvictableIdleTimeMillis(60 * 60 * 1000);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
	}
	
	/**
	 * Takes the pool config and server mode from the caller and applies none of the defaults the
	 * other constructors set. Whatever the caller configured on that object is used as is.
	 */
	public SboxThirdClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
		this.timeout = timeout;
        this.config = config;
        this.serverMode = serverMode;
        sHost = serverHost;
        sPort = serverPort;
	}
	
	// Creates the stub pool factory and initializes the pool
    public boolean init(long reqId) {
        // The log tag reads "ContactRpcClient.init", so entries from this method appear under that
        // name rather than the class name.
        final String logFlag = "ContactRpcClient.init";

        logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", reqId, logFlag, sHost, sPort, serverMode);
        // Reads the fields at call time, so the constructor's host, port, mode and timeout decide
        // which server the pooled clients reach.
        rpcfactory = new RpcStubPoolFactory(sHost, sPort, serverMode, timeout);
        // Each call builds a new factory and pool and overwrites both references; nothing in this
        // method destroys a pool created by an earlier call.
        rpcstubpool = new RpcStubPool();
        // When pool initialisation reports failure, the method returns false, but `rpcfactory` and
        // `rpcstubpool` keep the new objects just assigned.
        if(!rpcstubpool.init(reqId, config, rpcfactory)){
            logger.error("[lid:{}]  rpcpool init failed!", reqId);
            return false;
        }
        return true;
    }
    
    /**
     * Borrows a client for the given pool key and casts it to the caller's expected type. It
     * returns null when `getResource` throws, and every caller maps that null to code 553.
     */
    private <T> RpcClientInfo<T> getServiceClient(long reqId, String key) {
        final String logFlag = "ContactRpcClient.getServiceClient";
        RpcClientInfo<?> rpcconnect = null;
        try {
            // Any exception from the pool, such as a borrow that waits past the configured limit,
            // is handled by the catch below rather than thrown to the caller.
            rpcconnect = rpcstubpool.getResource(reqId, key);
            // The cast is unchecked: the type argument is erased, so a mismatched client type
            // would only fail later, where the caller uses `getClient()`.
            return (RpcClientInfo<T>) rpcconnect;
        } catch (Exception e) {
            // The stack trace is logged at warn level; the caller logs its own "cann't get contact
            // rpc Client" line as well.
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, Utils.getStackTrace(e));
            // If `getResource` itself threw, `rpcconnect` is still null at this point, and that
            // null is what gets passed back to the pool.
            rpcstubpool.returnBrokenResource(reqId, key, rpcconnect);
            return null;
        }
    }
    
    /**
     * Sends one metadata string for a task. Every later public operation follows the same pattern:
     * borrow, call, log, return the client, then wrap the reply. The `ext` argument is accepted
     * but null is sent in its place.
     */
    public Result<String> updateFilesMetadataByBlock(long logIndex, String caller, long userId,
			String taskId, String filesMetaData, String ext) {
    	final String logFlag = "SboxThirdClient.updateFilesMetadataByBlock";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        // This initial object is always replaced by the server reply before it is read; no path
        // returns its fields.
        ResStr res = new ResStr();
        try {
            // All operations share the single pool key "thirdOperate", so they compete for the
            // same 100 active clients.
            ci = getServiceClient(logIndex, "thirdOperate");
            // A null client means the borrow failed. The method returns before any remote call, so
            // nothing needs to be handed back to the pool.
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                // 553 is the code this class uses for local failures. A server reply carrying 553
                // would look the same to a caller.
                return new Result<String>(553, null);
            }
            
            // The remote call blocks until the server replies or the transport raises a
            // `TException`.
            res = ci.getClient().updateFilesMetadataByBlock(logIndex, caller, userId, taskId, filesMetaData, null);
            // Only `res.res == 200` counts as success, and only for the choice of log level. For
            // example, a reply of 404 is logged at warn but still returned to the caller with its
            // value and ext.
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            // The client goes back to the pool before the Result is built. It must be returned on
            // this path, or each call would leak one of the 100 active slots.
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            // The server's code, value and ext are copied into the Result unchanged, so callers
            // see the server's own error codes.
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            // Marks the client broken so the pool does not hand this connection out again after a
            // transport failure.
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Pages through blocks by `currentPage` and `pageSize`, which are passed to the server as
	 * given. The `ext` argument is not forwarded; null is sent instead.
	 */
	public Result<String> searchDeleteBlocks(long logIndex, String caller, int currentPage, int pageSize,
			String ext) {
		// Log entries for this method are tagged "SboxThirdClient.searchDeleteFiles", not with the
		// method's own name.
		final String logFlag = "SboxThirdClient.searchDeleteFiles";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            res = ci.getClient().searchDeleteBlocks(logIndex, caller, currentPage, pageSize, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            // Returned only after a reply, whatever its code; broken clients take the catch path
            // instead.
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends the list of ids as given. The `ext` argument is replaced by null on the wire.
	 */
	public Result<String> deleteBlocksMetaData(long logIndex, String caller, List<Long> fileIds,
			String ext) {
		// Log entries for this method are tagged "SboxThirdClient.deleteFilesMetaData".
		final String logFlag = "SboxThirdClient.deleteFilesMetaData";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The `fileIds` list is handed to the Thrift stub by reference; serialising it is left
            // to the stub.
            res = ci.getClient().deleteBlocksMetaData(logIndex, caller, fileIds, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Asks the server about an upload task id and returns its code, value and ext. The `ext`
	 * parameter is not sent; null goes in its place.
	 */
	public Result<String> checkUploadTaskId(long logIndex, String caller, String taskId,
			String ext) {
		final String logFlag = "SboxThirdClient.checkUploadTaskId";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The reply code alone tells callers whether the server accepted the task id. This
            // class only uses it to choose the log level.
            res = ci.getClient().checkUploadTaskId(logIndex, caller, taskId, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Mirrors `checkUploadTaskId` for download task ids, including sending null instead of `ext`.
	 */
	public Result<String> checkDownloadTaskId(long logIndex, String caller, String taskId,
			String ext) {
		final String logFlag = "SboxThirdClient.checkDownloadTaskId";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Same call shape as the upload check: log index, caller, task id and a null
            // extension.
            res = ci.getClient().checkDownloadTaskId(logIndex, caller, taskId, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Looks up a user by account string. `ext` is accepted but null is sent.
	 */
	public Result<String> getUserByAccount(long logIndex, String caller, String account, String ext) {
		final String logFlag = "SboxThirdClient.getUserByAccount";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The account string is passed through without any check; empty or null handling is
            // left to the stub and server.
            res = ci.getClient().getUserByAccount(logIndex, caller, account, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends a list of metadata strings for one task. Null is sent as ext.
	 */
	public Result<String> updateFilesMetadata(long logIndex, String caller, long userId, String taskId,
			List<String> filesMetaData, String ext) {
		final String logFlag = "SboxThirdClient.updateFilesMetadata";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The list is passed to the stub as given, followed by null in the extension position.
            res = ci.getClient().updateFilesMetadata(logIndex, caller, userId, taskId, filesMetaData, null);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * This and every public operation after it forward the caller's `ext` to the server instead of
	 * null.
	 */
	public Result<String> searchExpireTimeFilesByUncompleted(long logIndex, String caller,
			int currentPage, int pageSize, String ext) {
		// A paged query, like `searchDeleteBlocks`, but here the caller's `ext` reaches the
		// server.
		final String logFlag = "SboxThirdClient.searchExpireTimeFilesByUncompleted";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // A successful reply's `value` is logged at info level in full, so large result pages
            // end up in the logs as well.
            res = ci.getClient().searchExpireTimeFilesByUncompleted(logIndex, caller, currentPage, pageSize, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends thumbnail metadata for a task id and forwards `ext`.
	 */
	public Result<String> updateThumbnailMetadata(long logIndex, String caller, String taskId,
			String filesThumbnailMetaData, String ext) {
		// Log entries for this method are tagged "SboxThirdClient.updateThumbnailOfFile".
		final String logFlag = "SboxThirdClient.updateThumbnailOfFile";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Argument order on the wire is log index, caller, task id, metadata, ext.
            res = ci.getClient().updateThumbnailMetadata(logIndex, caller, taskId, filesThumbnailMetaData, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Sends a file fingerprint string to the server and returns the server's code and value
	 * unchanged.
	 */
	public Result<String> checkFileFingerPrint(long logIndex, String caller,
			String fileFingerPrint, String ext) {
		final String logFlag = "SboxThirdClient.checkFileFingerPrint";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The fingerprint is passed as given; this client computes nothing from it.
            res = ci.getClient().checkFileFingerPrint(logIndex, caller, fileFingerPrint, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Takes no paging arguments, unlike `searchExpireTimeFilesByUncompleted`; only the caller and
	 * `ext` are sent.
	 */
	public Result<String> deleteExpireTimeFilesByUncompleted(long logIndex, String caller, String ext) {
		final String logFlag = "SboxThirdClient.deleteExpireTimeFilesByUncompleted";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // On a 200 reply the server's value is logged at info level and then returned.
            res = ci.getClient().deleteExpireTimeFilesByUncompleted(logIndex, caller, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Requests thumbnail information for one file id and user id, together with `extractedCode`,
	 * `thumbnailLevel` and `ext`, all passed through as given.
	 */
	public Result<String> getThumbnailInfoByFileId(long logIndex, String caller, long fileId, long userId, String extractedCode, int thumbnailLevel, String ext) {
		final String logFlag = "SboxThirdClient.getThumbnailInfoByFileId";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The long, int and String arguments go to the stub in the same order as this method's
            // parameters.
            res = ci.getClient().getThumbnailInfoByFileId(logIndex, caller, fileId, userId, extractedCode, thumbnailLevel, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Applies one thumbnail metadata string to a list of file ids in a single remote call.
	 */
	public Result<String> updateThumbnailMetadataByFileId(long logIndex, String caller, List<Long> myFileId, String thumbnailMetaData, String ext) {
		final String logFlag = "SboxThirdClient.updateThumbnailMetadataByFileId";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The `myFileId` list is passed to the stub as given.
            res = ci.getClient().updateThumbnailMetadataByFileId(logIndex, caller, myFileId, thumbnailMetaData, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Takes no ids or paging arguments; the server's reply value carries the result.
	 */
	public Result<String> getMyFileIdNoThumbnail(long logIndex, String caller, String ext) {
		final String logFlag = "SboxThirdClient.getMyFileIdNoThumbnail";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Both a failed borrow and a transport error surface here as code 553 with a null
            // value.
            res = ci.getClient().getMyFileIdNoThumbnail(logIndex, caller, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * A paged search: `currentPage` and `pageSize` are forwarded as given, with no range check in
	 * this client.
	 */
	public Result<String> searchBlockOfDeleteThumbnail(long logIndex, String caller, int currentPage,
			int pageSize, String ext) {
		final String logFlag = "SboxThirdClient.searchBlockOfDeleteThumbnail";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The server alone interprets the page numbers.
            res = ci.getClient().searchBlockOfDeleteThumbnail(logIndex, caller, currentPage, pageSize, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends a list of thumbnail ids in one call and forwards `ext`.
	 */
	public Result<String> deleteThumbnailsMetaData(long logIndex, String caller,
			List<Long> thumbnailIds, String ext) {
		final String logFlag = "SboxThirdClient.deleteThumbnailsMetaData";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Mirrors `deleteBlocksMetaData`, except that the caller's `ext` is sent rather than
            // null.
            res = ci.getClient().deleteThumbnailsMetaData(logIndex, caller, thumbnailIds, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Same shape as `checkFileFingerPrint`, calling the thumbnail variant on the server.
	 */
	public Result<String> checkThumbnailFingerPrint(long logIndex, String caller,
			String fileFingerPrint, String ext) {
		final String logFlag = "SboxThirdClient.checkThumbnailFingerPrint";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The parameter is named `fileFingerPrint` but is sent to `checkThumbnailFingerPrint`.
            res = ci.getClient().checkThumbnailFingerPrint(logIndex, caller, fileFingerPrint, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Stores a metadata string against a single file id.
	 */
	public Result<String> saveFilePdfMetadata(long logIndex, String caller, long myFileId,
			String filePdfMetadata, String ext) {
		final String logFlag = "SboxThirdClient.saveFilePdfMetadata";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The metadata string is forwarded as given; this client does not parse it.
            res = ci.getClient().saveFilePdfMetadata(logIndex, caller, myFileId, filePdfMetadata, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends both a user id and a file id. Unlike `saveFilePdfMetadata`, the user id comes first.
	 */
	public Result<String> checkFilePdfMetadataByMyfileId(long logIndex, String caller, long userId,
			long myFileId, String ext) {
		final String logFlag = "SboxThirdClient.checkFilePdfMetadataByMyfileId";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Argument order on the wire is log index, caller, user id, file id, ext.
            res = ci.getClient().checkFilePdfMetadataByMyfileId(logIndex, caller, userId, myFileId, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * A paged query that shares the page arguments and 553 failure path of the other searches.
	 */
	public Result<String> getFileInfoNoPdf(long logIndex, String caller, int currentPage,
			int pageSize, String ext) {
		final String logFlag = "SboxThirdClient.getFileInfoNoPdf";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // `currentPage` and `pageSize` go through unchanged.
            res = ci.getClient().getFileInfoNoPdf(logIndex, caller, currentPage, pageSize, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Sends a single file id; the log tag and the remote method share this method's spelling.
	 */
	public Result<String> updatePdfConversionRecryCount(long logIndex, String caller, long myFileId, String ext) {
		final String logFlag = "SboxThirdClient.updatePdfConversionRecryCount";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The server decides what changes for this id; this client only reports the reply code
            // and value.
            res = ci.getClient().updatePdfConversionRecryCount(logIndex, caller, myFileId, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * `isLoginOut` is an int passed through as given, and no values are checked here.
	 */
	public Result<String> resetUserInfo(long logIndex, String caller, long userId, int isLoginOut, String ext) {
		final String logFlag = "SboxThirdClient.resetUserInfo";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // The user id and flag are sent in parameter order, followed by `ext`.
            res = ci.getClient().resetUserInfo(logIndex, caller, userId, isLoginOut, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}

	/**
	 * Fetches metadata for one file of one user, with `extractedCode` and `ext` forwarded as
	 * given.
	 */
	public Result<String> getFilesMetadata(long logIndex, String caller, long userId, long myFileId,
			String extractedCode, String ext) {
		final String logFlag = "SboxThirdClient.getFilesMetadata";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // A non-200 reply is logged at warn with only its code, while the full Result still
            // carries the server's value and ext.
            res = ci.getClient().getFilesMetadata(logIndex, caller, userId, myFileId, extractedCode, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Sends one log record built from the user id, client model, operation type and file id, all
	 * passed through as given.
	 */
	public Result<String> recordOperateLog(long logIndex, String caller, long userId, String clientModel,
			String operateType, long fileId, String ext) {
		final String logFlag = "SboxThirdClient.recordOperateLog";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // Arguments go out in parameter order, so reordering the parameters here would change
            // what the server receives.
            res = ci.getClient().recordOperateLog(logIndex, caller, userId, clientModel, operateType, fileId, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Takes an extra `deviceType` int compared with `coerciveLoginOutWithPush` and calls the
	 * device-type variant on the server.
	 */
	public Result<String> coerciveLoginOutWithPushByDeviceType(long logIndex, String caller, long userId,
			int deviceType, String ext) {
		// This method shares the log tag "SboxThirdClient.coerciveLoginOutWithPush" with the
		// method below, so log entries from the two look alike.
		final String logFlag = "SboxThirdClient.coerciveLoginOutWithPush";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // `deviceType` is forwarded unchanged between the user id and `ext`.
            res = ci.getClient().coerciveLoginOutWithPushByDeviceType(logIndex, caller, userId, deviceType, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}
	
	/**
	 * Sends only the user id and `ext`; the server receives no device type.
	 */
	public Result<String> coerciveLoginOutWithPush(long logIndex, String caller, long userId, String ext) {
		final String logFlag = "SboxThirdClient.coerciveLoginOutWithPush";
        RpcClientInfo<ThirdServiceStub.Client> ci = null;
        ResStr res = new ResStr();
        try {
            ci = getServiceClient(logIndex, "thirdOperate");
            if(ci == null) {
                logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
                return new Result<String>(553, null);
            }
            
            // As with every operation, a server reply other than 200 is returned to the caller,
            // not turned into 553.
            res = ci.getClient().coerciveLoginOutWithPush(logIndex, caller, userId, ext);
            if(res.res == 200)
            	logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            else
            	logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
            rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
            return new Result<String>(res.res, res.value, res.ext);
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, Utils.getStackTrace(e));
            return new Result<String>(553, null);
        }
	}


    /**
     * safe close
     * @param reqId
     */
    public void shutDown(long reqId) {
        // Used only in the error log line below.
        final String logFlag = "SboxThirdClient.shutDown";

        // A null pool covers both "never initialised" and "already shut down", so a repeated call
        // does nothing.
        if(rpcstubpool == null)
            return;

        try {
        	// `rpcfactory` is left as it is; `init` replaces it if it runs again.
        	rpcstubpool.destroy(reqId);
            // The reference is cleared only after `destroy` returns normally. If `destroy` throws,
            // the field keeps the pool, and a later `shutDown` will call `destroy` on it again.
            rpcstubpool = null;
        } catch (Exception ex) {
            // The exception is swallowed and its stack trace is not logged. Callers cannot tell
            // from this method whether the pool was destroyed.
            logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...", reqId, logFlag);
        }
    }
}
