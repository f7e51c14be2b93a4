// Stand-in for the app's native request-key library (not in the tree): the getters are declared
// native and the library is absent, so the encrypted request path stays closed.
package com.welderex.request.repo

object AppRequestNativeApi {
    external fun getSoftId(): String?

    external fun getApkId(): String?
}
