package com.brirafen.dynetlib.bean.base

/** Empty body of a request without parameters. */
class VoidResponse
