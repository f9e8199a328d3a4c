package ai.garvevel.network

open class TripException(message: String) :
    AssetException(ERROR_CODE_TRIP, message)
