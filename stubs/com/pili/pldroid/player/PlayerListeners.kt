// Stand-in for the PLDroid player's listener interfaces (com.pili.pldroid.player).
package com.pili.pldroid.player

interface PLOnPreparedListener { fun onPrepared(status: Int) }
interface PLOnCompletionListener { fun onCompletion() }
interface PLOnInfoListener { fun onInfo(what: Int, extra: Int) }
interface PLOnErrorListener { fun onError(errorCode: Int): Boolean }
interface PLOnBufferingUpdateListener { fun onBufferingUpdate(percent: Int) }
interface PLOnSeekCompleteListener { fun onSeekComplete() }
interface PLOnVideoSizeChangedListener { fun onVideoSizeChanged(width: Int, height: Int) }
