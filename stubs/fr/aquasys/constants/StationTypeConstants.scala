// Replacement of the shared fr.aquasys library: station types and the answers of a rights look-up.
package fr.aquasys.constants

object StationTypeConstants {
  val TYPE_STATION_HYDRO = "HYDROMETRY"
  val ALL = "ALL"
  val FORBIDEN = "FORBIDEN"
}
