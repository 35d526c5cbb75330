package model

class PairingResponse(val status: String, val authKey: String, val timestamp: String)
