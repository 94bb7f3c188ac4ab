// Replacement of the shared fr.aquasys library: a station with its contributor links, and a station's links alone.
package fr.aquasys.daeau.hydrometry.domain

import fr.aquasys.daeau.hydrometry.model.HydroStation
import fr.aquasys.daeau.station.links.contributor.StationContributorLink
import play.api.libs.json.{Format, Json, Reads}

case class HydroStationWithLinks(station: HydroStation, contributors: Seq[StationContributorLink])

object HydroStationWithLinks {
  implicit val hydroStationWithLinksFormat: Format[HydroStationWithLinks] = Json.format[HydroStationWithLinks]
}

case class HydroStationLinks(id: Double, contributors: Seq[StationContributorLink])

object HydroStationLinks {
  implicit val hydroStationLinksReads: Reads[HydroStationLinks] = Json.reads[HydroStationLinks]
}
