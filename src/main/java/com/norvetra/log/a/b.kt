package com.norvetra.log.a

/**
 * Inherits a_2 unchanged, including its single settable next-handler link.
 */
class b: a_2()
