package com.selrivio.seller.base

/**
 * The server's reply envelope: code 200 is success, message explains any other code.
 */
class BaseEntity<out T>(val code: Int, val message: String?, val data: T)
