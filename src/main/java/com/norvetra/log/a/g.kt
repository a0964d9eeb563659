package com.norvetra.log.a

/**
 * Subclass with no body; holds one next link via a_2.
 */
class g: a_2()
