package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * A callback manager that receives the activity results forwarded from your Activity or fragment.
 */
fun interface CallbackManager {
  data class ActivityResultParameters(val requestCode: Int, val resultCode: Int, val data: Intent?)
  /**
   * The method to invoke on your callback manager in the onActivityResult of your calling Activity.
   *
   * @param requestCode The request code from onActivityResult
   * @param resultCode The result code from onActivityResult
   * @param data The intent from onActivityResult
   * @return true if the activity result was handled by the callback.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

  object Factory {
    @JvmStatic
    fun create(): CallbackManager = CallbackManagerImpl()
  }
}
