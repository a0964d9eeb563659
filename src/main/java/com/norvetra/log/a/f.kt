package com.norvetra.log.a

/**
 * Declares nothing of its own; all behavior comes from a_2.
 */
class f: a_2()
