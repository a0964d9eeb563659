package com.norvetra.log.a

/**
 * Adds no behavior beyond ChainHandler; its next link is set through setNext().
 */
class c: ChainHandler()
