package com.norvetra.log.a

/**
 * Plain ChainHandler subclass; calling setNext() again overwrites the previous link.
 */
class j: ChainHandler()
