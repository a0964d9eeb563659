package com.norvetra.log.a

/**
 * Plain a_2 subclass; calling a() again overwrites the previous link.
 */
class j: a_2()
