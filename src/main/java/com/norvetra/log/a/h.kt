package com.norvetra.log.a

/**
 * Relies entirely on ChainHandler for storing the next handler.
 */
class h: ChainHandler()
