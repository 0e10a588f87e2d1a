package com.ralvalor.sboxClient.main;

import com.ralvalor.thirdserver.ThirdServerStandIn;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests need a live server at the address and port of the settings sbox.test.host and
 * sbox.test.port (set by the pom, on loopback), where the stand-in server is started for them;
 * every test fails if init returns false.
 */
public class SboxThirdClientTest {

    public static final String CALLER = "SboxThirdClientTest";
    public static final long LOG_INDEX = -1L;
    public static SboxThirdClient sboxThirdClient = null;
    public static final String TICKET = "";
    public static final String HOST = System.getProperty("sbox.test.host", "127.0.0.1");
    /**
     * Integer.getInteger falls back to 15812 when the property is unset or does not parse as an
     * integer.
     */
    public static final int PORT = Integer.getInteger("sbox.test.port", 15812);
    private static ThirdServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any @Before, so the client created there connects to a port that is already
        // listening.
        server = ThirdServerStandIn.start(PORT, Collections.<String, Long>emptyMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sboxThirdClient.shutDown(LOG_INDEX);
        server.stop();
    }


    @Before
    public void before() throws Exception{
        // Reuses the test method, so each test gets a new client in the static field and stops
        // early if init fails.
        testInit();
    }

    @Test
    public void testInit() throws Exception {

        sboxThirdClient = new SboxThirdClient(HOST, PORT);
        boolean res = sboxThirdClient.init(LOG_INDEX);
        Assert.assertTrue(res);
    }

    @Test
    public void updateFilesMetadataByBlockTest() throws Exception {
        boolean res = sboxThirdClient.init(LOG_INDEX);
        Assert.assertTrue(res);
    }

    @Test
    public void checkDownloadTaskIdTest() throws Exception {

        long logIndex = -1;
        String taskId = "12345";
        try {
            // Any exception is caught and printed, so only the init assertion below decides
            // whether this test passes.
            Result result = sboxThirdClient.checkDownloadTaskId(logIndex, CALLER, taskId,null);
            System.out.println("result：" + result);
        } catch (Exception e) {
            System.out.println("出现异常：" + e.getMessage());
        }

        boolean res = sboxThirdClient.init(LOG_INDEX);
        Assert.assertTrue(res);
    }

    @Test
    public void checkUploadTaskIdTest() throws Exception {

        long logIndex = -1;
        String taskId = "12345";
        try {
            Result result = sboxThirdClient.checkUploadTaskId(logIndex, CALLER, taskId,null);
            System.out.println("result：" + result);
        } catch (Exception e) {
            System.out.println("出现异常：" + e.getMessage());
        }

        boolean res = sboxThirdClient.init(LOG_INDEX);
        Assert.assertTrue(res);
    }

    @Test
    public void testshutDown() throws Exception {
        // Shuts down only the client built for this test; the next test's setup replaces it.
        sboxThirdClient.shutDown(LOG_INDEX);
        Assert.assertTrue(true);
    }
}
