package com.vellenor.secretvpn.billing

import android.content.Context
import android.content.res.Resources
import java.io.InputStreamReader
import java.io.Reader

object RawProfileLoader {
    /**
     * A reader on the raw profile, or null when there is none with that id.
     */
    fun load(context: Context, id: Int): Reader? = try {
        InputStreamReader(context.resources.openRawResource(id))
    } catch (e: Resources.NotFoundException) {
        null
    }
}
