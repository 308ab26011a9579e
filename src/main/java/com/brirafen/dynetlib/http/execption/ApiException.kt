package com.brirafen.dynetlib.http.execption

/** A server answer with a failure code; 4001 means the JWT has expired. */
class ApiException(val resultCode: Int, override val message: String) : RuntimeException(message)
