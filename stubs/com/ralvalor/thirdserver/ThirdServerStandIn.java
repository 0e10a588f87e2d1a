package com.ralvalor.thirdserver;

import com.alibaba.fastjson.JSON;
import com.ralvalor.sboxClient.thriftstub.ThirdServiceStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TNonblockingServerSocket;

/**
 * Stand-in for the third operations server, which these machines don't have: it keeps all in
 * memory and serves ThirdServiceStub with a non-blocking Thrift server (framed, binary) on
 * 127.0.0.1. Answers: 200 for done or found, 404 for an unknown id, task or account; the ext of
 * each reply is the ext that the call carried.
 * Run: main(port, account=userId ...); tests use start and stop.
 */
public class ThirdServerStandIn implements ThirdServiceStub.Iface {

    /** A file of a user's task; metadata and thumbnail are null once dropped. */
    private static class FileRecord {
        long userId;
        String taskId;
        String metadata;
        boolean uploading;
        boolean deleted;
        String thumbnail;
        String pdf;
        int pdfRetryCount;
    }

    private final Map<String, Long> users;
    private final Map<Long, FileRecord> files = new TreeMap<>();
    private final Map<Long, Integer> loginStates = new HashMap<>();
    private final Map<Long, Set<Integer>> loggedOutDeviceTypes = new HashMap<>();
    private final Map<Long, List<String>> operateLogs = new HashMap<>();
    private long nextFileId = 1;
    private TServer server;
    private Thread serveThread;

    public ThirdServerStandIn(Map<String, Long> users) {
        this.users = users;
    }

    public static ThirdServerStandIn start(int port, Map<String, Long> users) throws Exception {
        ThirdServerStandIn standIn = new ThirdServerStandIn(users);
        TNonblockingServerSocket socket = new TNonblockingServerSocket(new InetSocketAddress("127.0.0.1", port));
        standIn.server = new TNonblockingServer(new TNonblockingServer.Args(socket)
                .processor(new ThirdServiceStub.Processor<ThirdServerStandIn>(standIn)));
        standIn.serveThread = new Thread(standIn.server::serve, "third-server-stand-in");
        standIn.serveThread.start();
        while (!standIn.server.isServing()) {
            Thread.sleep(10);
        }
        return standIn;
    }

    public void stop() throws InterruptedException {
        server.stop();
        serveThread.join();
    }

    public static void main(String[] args) throws Exception {
        Map<String, Long> users = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            users.put(pair[0], Long.parseLong(pair[1]));
        }
        start(Integer.parseInt(args[0]), users);
        System.out.println("third server stand-in listening on 127.0.0.1:" + args[0] + " users:" + users);
    }

    private static ResStr found(Object value, String ext) {
        return value == null ? new ResStr(404, null, ext) : new ResStr(200, String.valueOf(value), ext);
    }

    private FileRecord liveFile(long myFileId) {
        FileRecord file = files.get(myFileId);
        return file == null || file.deleted ? null : file;
    }

    private FileRecord usersFile(long userId, long myFileId) {
        FileRecord file = liveFile(myFileId);
        return file == null || file.userId != userId ? null : file;
    }

    private List<Long> idsOf(Predicate<FileRecord> test) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, FileRecord> entry : files.entrySet()) {
            if (test.test(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /** One page, counted from 1, of the ids of the files that pass the test, as a JSON array. */
    private ResStr page(Predicate<FileRecord> test, int currentPage, int pageSize, String ext) {
        List<Long> ids = idsOf(test);
        int from = Math.min(ids.size(), Math.max(0, (currentPage - 1) * pageSize));
        int to = Math.min(ids.size(), from + Math.max(0, pageSize));
        return new ResStr(200, JSON.toJSONString(ids.subList(from, to)), ext);
    }

    private long addFile(long userId, String taskId, String metadata, boolean uploading) {
        FileRecord file = new FileRecord();
        file.userId = userId;
        file.taskId = taskId;
        file.metadata = metadata;
        file.uploading = uploading;
        files.put(nextFileId, file);
        return nextFileId++;
    }

    private ResStr countTask(String taskId, String ext) {
        int count = idsOf(f -> !f.deleted && f.taskId.equals(taskId)).size();
        return found(count == 0 ? null : count, ext);
    }

    /** Drops the metadata, or the thumbnail, of the named deleted files that still hold it. */
    private ResStr dropOfDeleted(List<Long> ids, boolean thumbnail, String ext) {
        int count = 0;
        for (Long id : ids) {
            FileRecord file = files.get(id);
            if (file != null && file.deleted && (thumbnail ? file.thumbnail : file.metadata) != null) {
                if (thumbnail) {
                    file.thumbnail = null;
                } else {
                    file.metadata = null;
                }
                count++;
            }
        }
        return found(count, ext);
    }

    private ResStr knownUser(long userId, Object value, String ext) {
        return found(users.containsValue(userId) ? value : null, ext);
    }

    @Override
    public ResStr updateFilesMetadataByBlock(long logIndex, String caller, long userId, String taskId, String filesMetaData, String ext) {
        List<Long> ids = new ArrayList<>();
        ids.add(addFile(userId, taskId, filesMetaData, true));
        return new ResStr(200, JSON.toJSONString(ids), ext);
    }

    @Override
    public ResStr updateFilesMetadata(long logIndex, String caller, long userId, String taskId, List<String> filesMetaData, String ext) {
        List<Long> ids = new ArrayList<>();
        for (String metadata : filesMetaData) {
            ids.add(addFile(userId, taskId, metadata, false));
        }
        return new ResStr(200, JSON.toJSONString(ids), ext);
    }

    @Override
    public ResStr checkUploadTaskId(long logIndex, String caller, String taskId, String ext) {
        return countTask(taskId, ext);
    }

    @Override
    public ResStr checkDownloadTaskId(long logIndex, String caller, String taskId, String ext) {
        return countTask(taskId, ext);
    }

    @Override
    public ResStr getFilesMetadata(long logIndex, String caller, long userId, long myFileId, String extractedCode, String ext) {
        FileRecord file = usersFile(userId, myFileId);
        return found(file == null ? null : file.metadata, ext);
    }

    @Override
    public ResStr checkFileFingerPrint(long logIndex, String caller, String fileFingerPrint, String ext) {
        List<Long> ids = idsOf(f -> !f.deleted && f.metadata != null && f.metadata.contains(fileFingerPrint));
        return found(ids.isEmpty() ? null : ids.get(0), ext);
    }

    @Override
    public ResStr searchExpireTimeFilesByUncompleted(long logIndex, String caller, int currentPage, int pageSize, String ext) {
        return page(f -> !f.deleted && f.uploading, currentPage, pageSize, ext);
    }

    @Override
    public ResStr deleteExpireTimeFilesByUncompleted(long logIndex, String caller, String ext) {
        List<Long> ids = idsOf(f -> !f.deleted && f.uploading);
        for (Long id : ids) {
            files.get(id).deleted = true;
        }
        return found(ids.size(), ext);
    }

    @Override
    public ResStr searchDeleteBlocks(long logIndex, String caller, int currentPage, int pageSize, String ext) {
        return page(f -> f.deleted && f.metadata != null, currentPage, pageSize, ext);
    }

    @Override
    public ResStr deleteBlocksMetaData(long logIndex, String caller, List<Long> fileIds, String ext) {
        return dropOfDeleted(fileIds, false, ext);
    }

    @Override
    public ResStr updateThumbnailMetadata(long logIndex, String caller, String taskId, String filesThumbnailMetaData, String ext) {
        List<Long> ids = idsOf(f -> !f.deleted && f.taskId.equals(taskId));
        return updateThumbnailMetadataByFileId(logIndex, caller, ids, filesThumbnailMetaData, ext);
    }

    @Override
    public ResStr updateThumbnailMetadataByFileId(long logIndex, String caller, List<Long> myFileId, String thumbnailMetaData, String ext) {
        int count = 0;
        for (Long id : myFileId) {
            FileRecord file = liveFile(id);
            if (file != null) {
                file.thumbnail = thumbnailMetaData;
                count++;
            }
        }
        return found(count == 0 ? null : count, ext);
    }

    @Override
    public ResStr getThumbnailInfoByFileId(long logIndex, String caller, long fileId, long userId, String extractedCode, int thumbnailLevel, String ext) {
        FileRecord file = usersFile(userId, fileId);
        return found(file == null ? null : file.thumbnail, ext);
    }

    @Override
    public ResStr getMyFileIdNoThumbnail(long logIndex, String caller, String ext) {
        return new ResStr(200, JSON.toJSONString(idsOf(f -> !f.deleted && f.thumbnail == null)), ext);
    }

    @Override
    public ResStr checkThumbnailFingerPrint(long logIndex, String caller, String fileFingerPrint, String ext) {
        List<Long> ids = idsOf(f -> f.thumbnail != null && f.thumbnail.contains(fileFingerPrint));
        return found(ids.isEmpty() ? null : ids.get(0), ext);
    }

    @Override
    public ResStr searchBlockOfDeleteThumbnail(long logIndex, String caller, int currentPage, int pageSize, String ext) {
        return page(f -> f.deleted && f.thumbnail != null, currentPage, pageSize, ext);
    }

    @Override
    public ResStr deleteThumbnailsMetaData(long logIndex, String caller, List<Long> thumbnailIds, String ext) {
        return dropOfDeleted(thumbnailIds, true, ext);
    }

    @Override
    public ResStr saveFilePdfMetadata(long logIndex, String caller, long myFileId, String filePdfMetadata, String ext) {
        FileRecord file = liveFile(myFileId);
        if (file != null) {
            file.pdf = filePdfMetadata;
        }
        return found(file == null ? null : myFileId, ext);
    }

    @Override
    public ResStr checkFilePdfMetadataByMyfileId(long logIndex, String caller, long userId, long myFileId, String ext) {
        FileRecord file = usersFile(userId, myFileId);
        return found(file == null ? null : file.pdf, ext);
    }

    @Override
    public ResStr getFileInfoNoPdf(long logIndex, String caller, int currentPage, int pageSize, String ext) {
        return page(f -> !f.deleted && !f.uploading && f.pdf == null, currentPage, pageSize, ext);
    }

    @Override
    public ResStr updatePdfConversionRecryCount(long logIndex, String caller, long myFileId, String ext) {
        FileRecord file = liveFile(myFileId);
        return found(file == null ? null : ++file.pdfRetryCount, ext);
    }

    @Override
    public ResStr getUserByAccount(long logIndex, String caller, String account, String ext) {
        return found(users.get(account), ext);
    }

    @Override
    public ResStr resetUserInfo(long logIndex, String caller, long userId, int isLoginOut, String ext) {
        if (users.containsValue(userId)) {
            loginStates.put(userId, isLoginOut);
        }
        return knownUser(userId, isLoginOut, ext);
    }

    @Override
    public ResStr coerciveLoginOutWithPush(long logIndex, String caller, long userId, String ext) {
        if (users.containsValue(userId)) {
            loginStates.put(userId, 1);
        }
        return knownUser(userId, loginStates.get(userId), ext);
    }

    @Override
    public ResStr coerciveLoginOutWithPushByDeviceType(long logIndex, String caller, long userId, int deviceType, String ext) {
        if (users.containsValue(userId)) {
            loggedOutDeviceTypes.computeIfAbsent(userId, id -> new HashSet<>()).add(deviceType);
        }
        return knownUser(userId, deviceType, ext);
    }

    @Override
    public ResStr recordOperateLog(long logIndex, String caller, long userId, String clientModel, String operateType, long fileId, String ext) {
        if (!users.containsValue(userId)) {
            return found(null, ext);
        }
        List<String> entries = operateLogs.computeIfAbsent(userId, id -> new ArrayList<>());
        entries.add(clientModel + " " + operateType + " " + fileId);
        return found(entries.size(), ext);
    }
}
