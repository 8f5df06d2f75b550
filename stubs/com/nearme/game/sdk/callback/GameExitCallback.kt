// Stand-in for the OPPO game SDK's GameExitCallback.
package com.nearme.game.sdk.callback

interface GameExitCallback {
    fun exitGame()
}
