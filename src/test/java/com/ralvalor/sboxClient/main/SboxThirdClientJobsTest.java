package com.ralvalor.sboxClient.main;

import static com.ralvalor.sboxClient.main.SboxThirdClientTest.HOST;
import static com.ralvalor.sboxClient.main.SboxThirdClientTest.PORT;

import com.ralvalor.sboxClient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.thirdserver.ThirdServerStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of SboxThirdClient, then its error paths, against a new stand-in server each.
 */
public class SboxThirdClientJobsTest {

    private static final String CALLER = "SboxThirdClientJobsTest";
    private static final long USER = 1001L;
    private static final Map<String, Long> USERS = Collections.singletonMap("alice", USER);
    private ThirdServerStandIn server;
    private SboxThirdClient client;

    @Before
    public void start() throws Exception {
        // start returns only once the server is serving, so the first call in a test can connect.
        server = ThirdServerStandIn.start(PORT, USERS);
        client = new SboxThirdClient(HOST, PORT);
        Assert.assertTrue(client.init(-1));
    }

    @After
    public void stop() throws Exception {
        client.shutDown(-1);
        server.stop();
    }

    /**
     * Asserts a 200 code, using the whole Result text as the failure message, and returns the
     * value for further checks.
     */
    private static String ok(Result<String> result) {
        Assert.assertEquals(result.toString(), 200, result.getErrcode());
        return result.getValue();
    }

    @Test
    public void connectAndShutDown() {
        // Builds the client with each of its three constructors, so every form is shown to connect
        // and to answer a call.
        SboxThirdClient[] clients = {new SboxThirdClient(HOST, PORT), new SboxThirdClient(HOST, PORT, 2000),
                new SboxThirdClient(HOST, PORT, 3, new RpcStubPoolConfig(), 2000)};
        for (SboxThirdClient each : clients) {
            Assert.assertTrue(each.init(-1));
            Assert.assertEquals("1001", ok(each.getUserByAccount(-1, CALLER, "alice", null)));
            each.shutDown(-1);
            // A second shutDown on the same client must not throw.
            each.shutDown(-1);
        }
    }

    @Test
    public void fileMetadata() {
        // The first upload on a fresh server gets id 1, and the list upload then gets ids 2 and 3
        // in order.
        Assert.assertEquals("[1]", ok(client.updateFilesMetadataByBlock(-1, CALLER, USER, "task-1", "{\"fp\":\"aa11\"}", null)));
        Assert.assertEquals("[2,3]", ok(client.updateFilesMetadata(-1, CALLER, USER, "task-1",
                Arrays.asList("{\"fp\":\"bb22\"}", "{\"fp\":\"cc33\"}"), null)));
        // All three files share task-1 and none is deleted, so both task checks count 3.
        Assert.assertEquals("3", ok(client.checkUploadTaskId(-1, CALLER, "task-1", null)));
        Assert.assertEquals("3", ok(client.checkDownloadTaskId(-1, CALLER, "task-1", null)));
        // File 2 belongs to USER, so its metadata comes back exactly as it was stored.
        Assert.assertEquals("{\"fp\":\"bb22\"}", ok(client.getFilesMetadata(-1, CALLER, USER, 2, null, null)));
        Result<String> found = client.checkFileFingerPrint(-1, CALLER, "cc33", "ext-1");
        Assert.assertEquals("3", ok(found));
        Assert.assertEquals("ext-1", found.getExt());
    }

    @Test
    public void expiredUploadsAndBlockCleanup() {
        // The block uploads, ids 1 and 3, are marked as still uploading; the list upload, id 2, is
        // not.
        ok(client.updateFilesMetadataByBlock(-1, CALLER, USER, "task-1", "{}", null));
        ok(client.updateFilesMetadata(-1, CALLER, USER, "task-1", Arrays.asList("{}"), null));
        ok(client.updateFilesMetadataByBlock(-1, CALLER, USER, "task-2", "{}", null));
        // Page 2 with a page size of 1, taken over the uploading ids [1,3], holds only id 3.
        Assert.assertEquals("[3]", ok(client.searchExpireTimeFilesByUncompleted(-1, CALLER, 2, 1, null)));
        // Both uploading files are marked deleted, so the count is 2.
        Assert.assertEquals("2", ok(client.deleteExpireTimeFilesByUncompleted(-1, CALLER, null)));
        // The deleted files that still hold metadata are ids 1 and 3.
        Assert.assertEquals("[1,3]", ok(client.searchDeleteBlocks(-1, CALLER, 1, 10, null)));
        // Id 2 is not deleted, so only id 1 has its metadata dropped, giving a count of 1.
        Assert.assertEquals("1", ok(client.deleteBlocksMetaData(-1, CALLER, Arrays.asList(1L, 2L), null)));
        Assert.assertEquals("[3]", ok(client.searchDeleteBlocks(-1, CALLER, 1, 10, null)));
    }

    @Test
    public void thumbnails() {
        // Ids 1 and 2 go into task-1, then id 3 goes into task-2 as an uploading block.
        ok(client.updateFilesMetadata(-1, CALLER, USER, "task-1", Arrays.asList("{}", "{}"), null));
        ok(client.updateFilesMetadataByBlock(-1, CALLER, USER, "task-2", "{}", null));
        // Only the two live task-1 files get the thumbnail, which leaves file 3 as the only file
        // without one.
        Assert.assertEquals("2", ok(client.updateThumbnailMetadata(-1, CALLER, "task-1", "thumb-aa", null)));
        Assert.assertEquals("[3]", ok(client.getMyFileIdNoThumbnail(-1, CALLER, null)));
        Assert.assertEquals("1", ok(client.updateThumbnailMetadataByFileId(-1, CALLER, Arrays.asList(3L), "thumb-bb", null)));
        Assert.assertEquals("thumb-bb", ok(client.getThumbnailInfoByFileId(-1, CALLER, 3, USER, null, 1, null)));
        // bb is a substring of thumb-bb but not of thumb-aa, so the match is file 3.
        Assert.assertEquals("3", ok(client.checkThumbnailFingerPrint(-1, CALLER, "bb", null)));
        // Deleting the uploading file 3 is what makes its thumbnail show up in the delete search.
        ok(client.deleteExpireTimeFilesByUncompleted(-1, CALLER, null));
        Assert.assertEquals("[3]", ok(client.searchBlockOfDeleteThumbnail(-1, CALLER, 1, 10, null)));
        // Once its thumbnail is dropped, file 3 leaves the search, so the same page comes back
        // empty.
        Assert.assertEquals("1", ok(client.deleteThumbnailsMetaData(-1, CALLER, Arrays.asList(3L), null)));
        Assert.assertEquals("[]", ok(client.searchBlockOfDeleteThumbnail(-1, CALLER, 1, 10, null)));
    }

    @Test
    public void pdf() {
        ok(client.updateFilesMetadata(-1, CALLER, USER, "task-1", Arrays.asList("{}", "{}"), null));
        // Only file 1 gets a pdf, which leaves file 2 as the one listed without a pdf.
        ok(client.saveFilePdfMetadata(-1, CALLER, 1, "pdf-1", null));
        Assert.assertEquals("pdf-1", ok(client.checkFilePdfMetadataByMyfileId(-1, CALLER, USER, 1, null)));
        Assert.assertEquals("[2]", ok(client.getFileInfoNoPdf(-1, CALLER, 1, 10, null)));
        // Each call raises file 2's retry count and returns the new value: 1, then 2.
        Assert.assertEquals("1", ok(client.updatePdfConversionRecryCount(-1, CALLER, 2, null)));
        Assert.assertEquals("2", ok(client.updatePdfConversionRecryCount(-1, CALLER, 2, null)));
    }

    @Test
    public void usersAndSessions() {
        Assert.assertEquals("1001", ok(client.getUserByAccount(-1, CALLER, "alice", null)));
        Assert.assertEquals("0", ok(client.resetUserInfo(-1, CALLER, USER, 0, null)));
        // A forced logout sets the user's state to 1 and returns that state.
        Assert.assertEquals("1", ok(client.coerciveLoginOutWithPush(-1, CALLER, USER, null)));
        // The device-type variant returns the device type it was given.
        Assert.assertEquals("2", ok(client.coerciveLoginOutWithPushByDeviceType(-1, CALLER, USER, 2, null)));
        // Each log entry returns the user's running count of entries, so the second call gives 2.
        Assert.assertEquals("1", ok(client.recordOperateLog(-1, CALLER, USER, "android", "upload", 1, null)));
        Assert.assertEquals("2", ok(client.recordOperateLog(-1, CALLER, USER, "android", "delete", 1, null)));
    }

    @Test
    public void failedCallsGive553AndTheBrokenStubIsDropped() throws Exception {
        // This first good call leaves one open stub in the pool for the test to break.
        ok(client.getUserByAccount(-1, CALLER, "alice", null));
        server.stop();
        // The pooled stub's connection is gone: the call throws a TException.
        Result<String> broken = client.getUserByAccount(-1, CALLER, "alice", null);
        Assert.assertEquals(553, broken.getErrcode());
        Assert.assertNull(broken.getValue());
        // No server: no stub can be had.
        Assert.assertEquals(553, client.getUserByAccount(-1, CALLER, "alice", null).getErrcode());
        // Restarting on the same port lets the next borrow open a new connection, and that call
        // succeeds.
        server = ThirdServerStandIn.start(PORT, USERS);
        Assert.assertEquals("1001", ok(client.getUserByAccount(-1, CALLER, "alice", null)));
    }

    @Test
    public void unknownIdGivesTheServersCode() {
        Result<String> result = client.getFilesMetadata(-1, CALLER, USER, 99, null, "ext-2");
        Assert.assertEquals(404, result.getErrcode());
        Assert.assertEquals("ext-2", result.getExt());
    }

    @Test
    public void initWithNullConfigFails() {
        // init must return false rather than throw when it is given a null pool config.
        Assert.assertFalse(new SboxThirdClient(HOST, PORT, 3, null, 0).init(-1));
    }
}
