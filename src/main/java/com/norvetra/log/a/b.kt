package com.norvetra.log.a

/**
 * Inherits ChainHandler unchanged, including its single settable next-handler link.
 */
class b: ChainHandler()
