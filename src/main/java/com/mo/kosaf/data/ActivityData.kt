/*
 * Keeps one process-wide, mutable map from string keys to CallBack objects.
 */
package com.mo.kosaf.data

import com.nortevia.xecure.util.CallBack

object ActivityData {
    @JvmField
    var parameters: HashMap<String, CallBack> = HashMap<String, CallBack>()
}
