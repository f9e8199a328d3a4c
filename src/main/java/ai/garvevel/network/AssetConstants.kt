/*
 * Declares an empty singleton object with no members in the network package.
 */
package ai.garvevel.network

object AssetConstants
