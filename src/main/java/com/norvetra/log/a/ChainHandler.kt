/*
 * Abstract handler holding one nullable next link, null until setNext gives it a handler.
 */
package com.norvetra.log.a

abstract class ChainHandler {

    // next handler in the chain
    private var next: ChainHandler? = null

    /**
     * Overwrites any earlier link; each handler points to at most one next handler.
     */
    fun setNext(nextHandler: ChainHandler) {
        next = nextHandler
    }
}
