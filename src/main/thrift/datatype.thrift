namespace java com.ralvalor.thrift.datatype

// Reply of every third operation: the server's code, its value and the ext of the call.
struct ResStr {
    1: i32 res,
    2: string value,
    3: string ext
}
