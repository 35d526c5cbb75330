package com.veltavo.atv.remote

enum class MessageLength { SHORT, LONG }
