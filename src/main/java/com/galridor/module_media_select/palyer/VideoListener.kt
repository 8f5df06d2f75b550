/*
 * Merges the player library's seven listener interfaces into one type. A single implementing
 * object can then serve as the buffering, completion, prepared, info, size-change, error and
 * seek-complete listener.
 */
package com.galridor.module_media_select.palyer

import com.pili.pldroid.player.PLOnBufferingUpdateListener
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.PLOnSeekCompleteListener
import com.pili.pldroid.player.PLOnVideoSizeChangedListener

interface VideoListener : PLOnBufferingUpdateListener, PLOnCompletionListener, PLOnPreparedListener,
    PLOnInfoListener, PLOnVideoSizeChangedListener, PLOnErrorListener, PLOnSeekCompleteListener
