/*
 * IoT answer type with no fields of its own.
 */
package com.brirafen.dynetlib.bean.result

class IotBaseResult
