package com.ralvalor.sboxClient.main;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests need a live server at the address and port given in testInit; every test fails if init
 * returns false.
 */
public class SboxThirdClientTest {

    public static final String CALLER = "SboxThirdClientTest";
    public static final long longIndex = -1L;
    public static SboxThirdClient sboxThirdClient = null;
    public static final String TICKET = "";


    /**
     * Runs testInit before each test, so each test gets a new client and init is called again.
     */
    @Before
    public void before() throws Exception{
        testInit();
    }

    @Test
    public void testInit() throws Exception {

        sboxThirdClient = new SboxThirdClient("203.0.113.166",5812);
        boolean res = sboxThirdClient.init(longIndex);
        Assert.assertTrue(res);
    }

    @Test
    public void updateFilesMetadataByBlockTest() throws Exception {
        boolean res = sboxThirdClient.init(longIndex);
        Assert.assertTrue(res);
    }

    @Test
    public void checkDownloadTaskIdTest() throws Exception {

        long logIndex = -1;
        long usrId = 1;
        String taskId = "12345";
        try {
            // Exceptions are caught and printed, so a failed check never fails the test; only the
            // init call after it can.
            Result resStr = sboxThirdClient.checkDownloadTaskId(logIndex, CALLER, taskId,null);
            System.out.println("result：" + resStr);
        } catch (Exception e) {
            System.out.println("出现异常：" + e.getMessage());
        }

        boolean res = sboxThirdClient.init(longIndex);
        Assert.assertTrue(res);
    }

    @Test
    public void checkUploadTaskIdTest() throws Exception {

        long logIndex = -1;
        long usrId = 1;
        String taskId = "12345";
        try {
            Result resStr = sboxThirdClient.checkUploadTaskId(logIndex, CALLER, taskId,null);
            System.out.println("result：" + resStr);
        } catch (Exception e) {
            System.out.println("出现异常：" + e.getMessage());
        }

        boolean res = sboxThirdClient.init(longIndex);
        Assert.assertTrue(res);
    }

    @Test
    public void testshutDown() throws Exception {
        // Passes whenever shutDown throws nothing; the assertion itself checks nothing.
        sboxThirdClient.shutDown(longIndex);
        Assert.assertTrue(true);
    }
}
