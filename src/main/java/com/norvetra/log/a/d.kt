package com.norvetra.log.a

/**
 * Empty subclass of ChainHandler; can be chained to any other ChainHandler.
 */
class d: ChainHandler()
