package com.norvetra.log.a

/**
 * No overrides; chaining works exactly as defined in a_2.
 */
class e: a_2()
