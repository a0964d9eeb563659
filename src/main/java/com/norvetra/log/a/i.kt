package com.norvetra.log.a

/**
 * Adds no members; setNext() from ChainHandler replaces its next link.
 */
class i: ChainHandler()
