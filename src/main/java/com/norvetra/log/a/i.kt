package com.norvetra.log.a

/**
 * Adds no members; a() from a_2 replaces its next link.
 */
class i: a_2()
