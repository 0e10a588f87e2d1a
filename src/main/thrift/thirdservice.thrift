include "datatype.thrift"

namespace java com.ralvalor.sboxClient.thriftstub

service ThirdServiceStub {
    datatype.ResStr updateFilesMetadataByBlock(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: string taskId, 5: string filesMetaData, 6: string ext),
    datatype.ResStr searchDeleteBlocks(1: i64 logIndex, 2: string caller, 3: i32 currentPage, 4: i32 pageSize, 5: string ext),
    datatype.ResStr deleteBlocksMetaData(1: i64 logIndex, 2: string caller, 3: list<i64> fileIds, 4: string ext),
    datatype.ResStr checkUploadTaskId(1: i64 logIndex, 2: string caller, 3: string taskId, 4: string ext),
    datatype.ResStr checkDownloadTaskId(1: i64 logIndex, 2: string caller, 3: string taskId, 4: string ext),
    datatype.ResStr getUserByAccount(1: i64 logIndex, 2: string caller, 3: string account, 4: string ext),
    datatype.ResStr updateFilesMetadata(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: string taskId, 5: list<string> filesMetaData, 6: string ext),
    datatype.ResStr searchExpireTimeFilesByUncompleted(1: i64 logIndex, 2: string caller, 3: i32 currentPage, 4: i32 pageSize, 5: string ext),
    datatype.ResStr updateThumbnailMetadata(1: i64 logIndex, 2: string caller, 3: string taskId, 4: string filesThumbnailMetaData, 5: string ext),
    datatype.ResStr checkFileFingerPrint(1: i64 logIndex, 2: string caller, 3: string fileFingerPrint, 4: string ext),
    datatype.ResStr deleteExpireTimeFilesByUncompleted(1: i64 logIndex, 2: string caller, 3: string ext),
    datatype.ResStr getThumbnailInfoByFileId(1: i64 logIndex, 2: string caller, 3: i64 fileId, 4: i64 userId, 5: string extractedCode, 6: i32 thumbnailLevel, 7: string ext),
    datatype.ResStr updateThumbnailMetadataByFileId(1: i64 logIndex, 2: string caller, 3: list<i64> myFileId, 4: string thumbnailMetaData, 5: string ext),
    datatype.ResStr getMyFileIdNoThumbnail(1: i64 logIndex, 2: string caller, 3: string ext),
    datatype.ResStr searchBlockOfDeleteThumbnail(1: i64 logIndex, 2: string caller, 3: i32 currentPage, 4: i32 pageSize, 5: string ext),
    datatype.ResStr deleteThumbnailsMetaData(1: i64 logIndex, 2: string caller, 3: list<i64> thumbnailIds, 4: string ext),
    datatype.ResStr checkThumbnailFingerPrint(1: i64 logIndex, 2: string caller, 3: string fileFingerPrint, 4: string ext),
    datatype.ResStr saveFilePdfMetadata(1: i64 logIndex, 2: string caller, 3: i64 myFileId, 4: string filePdfMetadata, 5: string ext),
    datatype.ResStr checkFilePdfMetadataByMyfileId(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: i64 myFileId, 5: string ext),
    datatype.ResStr getFileInfoNoPdf(1: i64 logIndex, 2: string caller, 3: i32 currentPage, 4: i32 pageSize, 5: string ext),
    datatype.ResStr updatePdfConversionRecryCount(1: i64 logIndex, 2: string caller, 3: i64 myFileId, 4: string ext),
    datatype.ResStr resetUserInfo(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: i32 isLoginOut, 5: string ext),
    datatype.ResStr getFilesMetadata(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: i64 myFileId, 5: string extractedCode, 6: string ext),
    datatype.ResStr recordOperateLog(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: string clientModel, 5: string operateType, 6: i64 fileId, 7: string ext),
    datatype.ResStr coerciveLoginOutWithPushByDeviceType(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: i32 deviceType, 5: string ext),
    datatype.ResStr coerciveLoginOutWithPush(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: string ext)
}
