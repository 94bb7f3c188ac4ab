/*
 * Links a station code to a water mass code and type, decoded from SQL rows by an Anorm parser and
 * written to JSON.
 */
package domain

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{JsPath, Reads, Writes}

case class WatermassHydrologicalLink(
  stationCode: Double,
  watermassCode: String,
  watermassType: Double
)

object WatermassHydrologicalLink {
  implicit val watermassHydrologicalLinkWrites: Writes[WatermassHydrologicalLink] = Jsonx.formatCaseClass[WatermassHydrologicalLink]

  /**
   * Needs columns codestation, code_me and type; a missing column or wrong type fails the row.
   */
  val parser: RowParser[WatermassHydrologicalLink] = {
    get[Double]("codestation") ~
    get[String]("code_me") ~
    get[Double]("type") map {
      case stationCode ~ watermassCode ~ watermassType => WatermassHydrologicalLink(stationCode, watermassCode, watermassType)
    }
  }

  /**
   * Reads only the watermassCode field from JSON, not a whole link.
   */
  val watermassCode: Reads[String] = (JsPath \ "watermassCode").read[String]
}
