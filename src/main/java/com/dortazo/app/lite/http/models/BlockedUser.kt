package com.dortazo.app.lite.http.models

/**
 * An entry of the block list that comes with the sign-in answer. It is only stored
 * (AppPreferences.setBlockList), so no field is read from it.
 */
class BlockedUser
