package com.norvetra.log.a

/**
 * Subclass with no body; holds one next link via ChainHandler.
 */
class g: ChainHandler()
