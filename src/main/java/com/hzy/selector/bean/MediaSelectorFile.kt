/*
 * Holds the metadata of one media entry (name, path, size, dimensions, parent folder, selection,
 * camera-item and video flags, duration) and carries it between Android components through a
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Two entries are equal when their paths
 * match. selectThisFile builds an already-checked entry from a File.
 */
package com.hzy.selector.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.hzy.selector.util.FileUtil
import java.io.File

class MediaSelectorFile() : Parcelable {

    /**
     * 图片名
     */
    var fileName: String? = null

    /**
     * 图片路径
     */
    var filePath: String? = null

    /**
     * 图片大小
     */
    var fileSize = 0

    /**
     * 图片宽度
     */
    var width = 0

    /**
     * 图片高度
     */
    var height = 0

    /**
     * 所在文件夹名
     */
    var folderName: String? = null

    /**
     * 所在文件夹路径
     */
    var folderPath: String? = null

    /**
     * 是否选中
     */
    var isCheck = false

    /**
     * 是否显示拍照item
     */
    var isShowCamera = false

    /**
     * 是否是视频
     */
    var isVideo = false

    /**
     * 视频时长
     */
    var videoDuration = 0L

    /**
     * Reads must mirror the order and types used in writeToParcel; reordering either side shifts
     * every later field.
     */
    constructor(`in`: Parcel) : this() {
        fileName = `in`.readString()
        filePath = `in`.readString()
        fileSize = `in`.readInt()
        width = `in`.readInt()
        height = `in`.readInt()
        folderName = `in`.readString()
        folderPath = `in`.readString()
        // Booleans travel as one byte each, so any nonzero byte reads back as true.
        isCheck = `in`.readByte() != 0.toByte()
        isShowCamera = `in`.readByte() != 0.toByte()
        isVideo = `in`.readByte() != 0.toByte()
        videoDuration = `in`.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(filePath)
        dest.writeInt(fileSize)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(folderName)
        dest.writeString(folderPath)
        dest.writeByte((if (isCheck) 1 else 0).toByte())
        dest.writeByte((if (isShowCamera) 1 else 0).toByte())
        dest.writeByte((if (isVideo) 1 else 0).toByte())
        dest.writeLong(videoDuration)
    }

    /**
     * Only filePath is compared, so two entries with the same path but different flags or sizes
     * are equal; a non-MediaSelectorFile falls back to identity equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is MediaSelectorFile) {
            super.equals(other)
        } else filePath == other.filePath
    }

    /**
     * 是否有数据
     */
    fun hasData(): Boolean {
        // True only when all four strings have non-whitespace text and size, width and height are
        // all positive; for example, width 0 makes it false.
        return (!TextUtils.isEmpty(fileName) && TextUtils.getTrimmedLength(fileName!!) > 0
                && !TextUtils.isEmpty(filePath) && TextUtils.getTrimmedLength(filePath!!) > 0
                && fileSize > 0 && width > 0 && height > 0
                && !TextUtils.isEmpty(folderName) && TextUtils.getTrimmedLength(folderName!!) > 0
                && !TextUtils.isEmpty(folderPath) && TextUtils.getTrimmedLength(folderPath!!) > 0)
    }

    companion object CREATOR : Parcelable.Creator<MediaSelectorFile> {
        override fun createFromParcel(parcel: Parcel): MediaSelectorFile {
            return MediaSelectorFile(parcel)
        }

        /**
         * Slots start as null until the caller fills them.
         */
        override fun newArray(size: Int): Array<MediaSelectorFile?> {
            return arrayOfNulls(size)
        }

        /**
         * 选中当前文件
         */
        fun selectThisFile(file: File): MediaSelectorFile {
            return MediaSelectorFile().apply {
                fileName = file.name
                filePath = file.absolutePath
                // Length is a Long, so sizes above Int.MAX_VALUE wrap when converted to Int.
                fileSize = file.length().toInt()
                width = FileUtil.getFileWidth(file.absolutePath)
                height = FileUtil.getFileHeight(file.absolutePath)
                folderName = FileUtil.getParentFileName(file.absolutePath)
                folderPath = FileUtil.getParentFilePath(file.absolutePath)

                // The entry starts selected; isVideo and videoDuration keep their defaults of
                // false and 0.
                isCheck = true
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

}
