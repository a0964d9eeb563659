package com.norvetra.log.a

/**
 * Declares nothing of its own; all behavior comes from ChainHandler.
 */
class f: ChainHandler()
