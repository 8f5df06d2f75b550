// Stand-in for the QiNiu SDK's UploadOptions (per-upload extras). The app always passes null.
package com.qiniu.android.storage;

/**
 * Empty here, unlike the SDK's UploadOptions, which carries params, a MIME type, a progress
 * handler and a cancellation signal.
 */
public final class UploadOptions {
}
