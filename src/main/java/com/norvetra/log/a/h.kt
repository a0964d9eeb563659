package com.norvetra.log.a

/**
 * Relies entirely on a_2 for storing the next handler.
 */
class h: a_2()
