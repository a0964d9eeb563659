package com.norvetra.log.a

/**
 * Adds no behavior beyond a_2; its next link is set through a().
 */
class c: a_2()
