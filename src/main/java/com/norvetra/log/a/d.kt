package com.norvetra.log.a

/**
 * Empty subclass of a_2; can be chained to any other a_2.
 */
class d: a_2()
