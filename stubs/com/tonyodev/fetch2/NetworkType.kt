// Stand-in for Fetch's allowed network type (com.tonyodev.fetch2.NetworkType), written from its callers.
package com.tonyodev.fetch2

enum class NetworkType {
    /**
     * Only ALL, while Fetch's NetworkType has more values.
     */
    ALL
}
