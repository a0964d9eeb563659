package com.norvetra.log.a

abstract class a_2 {

    // next handler in the chain
    private var a_5: a_2? = null

    /**
     * Overwrites any earlier link; each handler points to at most one next handler.
     */
    fun a(nextHandler: a_2) {
        a_5 = nextHandler
    }
}
