// Replacement of the shared fr.aquasys library: the filters of a station list; an absent filter keeps all.
package fr.aquasys.daeau.station.domain.input

import play.api.libs.json.{Format, Json}

case class GetAllQueryParams(code: Option[String], name: Option[String])

object GetAllQueryParams {
  implicit val format: Format[GetAllQueryParams] = Json.format[GetAllQueryParams]
}
