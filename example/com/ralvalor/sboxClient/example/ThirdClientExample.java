package com.ralvalor.sboxClient.example;

import com.alibaba.fastjson.JSON;
import com.ralvalor.sboxClient.main.Result;
import com.ralvalor.sboxClient.main.SboxThirdClient;

/**
 * Uploads metadata for a task, checks the task, reads the file back and looks up an account.
 * Run: main(host, port), against a server that knows the account alice.
 */
public class ThirdClientExample {

    public static void main(String[] args) {
        final String caller = "ThirdClientExample";
        long logIndex = 1L;
        long userId = 1001L;
        // args[0] is the host and args[1] the port. Fewer than two arguments, or a port that is
        // not a number, throws before any connection is made.
        SboxThirdClient client = new SboxThirdClient(args[0], Integer.parseInt(args[1]));
        if (!client.init(logIndex)) {
            System.out.println("init failed");
            return;
        }
        Result<String> upload = client.updateFilesMetadataByBlock(logIndex, caller, userId, "task-1", "{\"name\":\"a.txt\"}", null);
        System.out.println("upload: " + upload);
        System.out.println("checkUploadTaskId: " + client.checkUploadTaskId(logIndex, caller, "task-1", null));
        if (upload.getErrcode() == 200) {
            // Only on 200 is the value a JSON array of the new file ids, as "[1]"; its first entry
            // is this block's id. Other codes leave the value unread.
            long myFileId = JSON.parseArray(upload.getValue(), Long.class).get(0);
            System.out.println("getFilesMetadata: " + client.getFilesMetadata(logIndex, caller, userId, myFileId, null, null));
        }
        System.out.println("getUserByAccount: " + client.getUserByAccount(logIndex, caller, "alice", null));
        client.shutDown(logIndex);
    }
}
