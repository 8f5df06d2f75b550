/*
 * Checks that FileUtils reads a post image's width and height from the WxH part of its file name
 * even though the host also holds an x, so the size cannot be found by splitting the whole url on
 * x.
 */
package com.galridor.module_base

import android.app.Application
import com.galridor.module_base.util.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import testsupport.AppTest

/** The picture size a single-image post is laid out with, read from its url.
 * A plain Application: this rule needs neither ARouter nor the route tables.
 */
@Config(application = Application::class)
class FileUtilsTest : AppTest() {

    @Test
    fun sizeComesFromTheSizePartEvenWhenTheHostHoldsAnX() {
        // For "post_60x90.jpg" the width must be 60 and the height 90; the x in the host name must
        // not be taken as the separator.
        val size = FileUtils.getWidthByUrl("http://images.media-host.example/post_60x90.jpg", app)
        assertEquals(60 to 90, size.width to size.height)
    }
}
