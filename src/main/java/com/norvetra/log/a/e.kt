package com.norvetra.log.a

/**
 * No overrides; chaining works exactly as defined in ChainHandler.
 */
class e: ChainHandler()
