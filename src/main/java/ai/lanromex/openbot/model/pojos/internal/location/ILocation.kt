/*
 * An immutable pair of non-null Double coordinates, latitude then longitude.
 */
package ai.lanromex.openbot.model.pojos.internal.location

class ILocation(val latitude: Double, val longitude: Double)
