// Stand-in for the QiNiu SDK's Recorder (where a chunked upload keeps its progress). This stand-in
// uploads each file in one request, so no recorder is ever asked.
package com.qiniu.android.storage;

/**
 * Declares nothing here, unlike the SDK's Recorder, which has set, get and del for records by key.
 */
public interface Recorder {
}
