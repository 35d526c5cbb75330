/*
 * PhilipsClient sends SHORT as one frame and LONG as two.
 */
package com.veltavo.atv.remote

enum class KeyPress { SHORT, LONG }
