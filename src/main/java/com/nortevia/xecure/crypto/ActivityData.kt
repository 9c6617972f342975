/*
 * Shares one mutable map from string keys to CallBack objects across the process.
 */
package com.nortevia.xecure.crypto

import com.nortevia.xecure.util.CallBack

object ActivityData {
    @JvmField
    var parameters = hashMapOf<String, CallBack>()
}
