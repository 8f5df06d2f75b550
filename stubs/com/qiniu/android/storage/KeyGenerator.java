// Stand-in for the QiNiu SDK's KeyGenerator (names a file's progress record for the Recorder).
package com.qiniu.android.storage;

public interface KeyGenerator {
}
