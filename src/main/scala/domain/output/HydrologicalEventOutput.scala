/*
 * Represents one hydrological event as read from a database row and sent as JSON. The companion
 * object supplies a Play JSON format and an Anorm row parser. The parser reads 24 named columns
 * and turns them into the case class by position, so the column chain and the constructor must
 * stay in the same order.
 */
package domain.output

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._, play.api.libs.json.JodaWrites._

import anorm.SqlParser._
import anorm._

/**
 * Only code and number are required. A NULL in either column makes the row parse fail, while every
 * other column maps NULL to None.
 */
case class HydrologicalEventOutput(
    code : Double,
    number : Double,
    date : Option[DateTime],
    comment : Option[String],
    bankExport : Option[String],
    eventType : Option[String],
    problem : Option[String],
    solution : Option[String],
    razstation : Option[String],
    valeurcalee : Option[Double],
    sondeTemperature : Option[Double],
    centralTemperature : Option[Double],
    contactCode : Option[Int],
    eventHour : Option[DateTime],
    graph : Option[String],
    closeDate : Option[DateTime],
    campaignCode : Option[Int],
    updateDate : Option[DateTime],
    updateLogin : Option[String],
    volt : Option[Double],
    ns : Option[Double],
    nc : Option[Double],
    chgtpiles : Option[String],
    stationCode : Option[String])

/**
 * The Joda imports supply the implicit DateTime reads and writes that the derived format needs for
 * its four Option[DateTime] fields.
 */
object HydrologicalEventOutput {
  // more than 22 fields, so the play-json-extensions macro is needed
  implicit val format = Jsonx.formatCaseClass[HydrologicalEventOutput]
  
  /**
   * Column names differ from field names; for example, codehydro fills stationCode and codestation
   * fills code.
   */
  val parser = {
      get[Double]("codestation") ~
      get[Double]("numero") ~
      get[Option[DateTime]]("dateevenement") ~
      get[Option[String]]("commentaires") ~
      get[Option[String]]("exportbanque") ~
      get[Option[String]]("type") ~
      get[Option[String]]("probleme") ~
      get[Option[String]]("solution") ~
      get[Option[String]]("razstation") ~
      get[Option[Double]]("valeurcalee") ~
      get[Option[Double]]("temperaturesonde") ~
      get[Option[Double]]("temperaturecentrale") ~
      get[Option[Int]]("codecontact") ~
      get[Option[DateTime]]("heureevenement") ~
      get[Option[String]]("graphique") ~
      get[Option[DateTime]]("datecloture") ~
      get[Option[Int]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Double]]("volt") ~
      get[Option[Double]]("ns") ~
      get[Option[Double]]("nc") ~
      get[Option[String]]("chgtpiles") ~
      get[Option[String]]("codehydro") map {
      // Values are bound by position, not by name. Swapping two same-typed gets, such as volt and
      // ns, would silently swap their values.
      case code ~ number ~ date ~ comment ~ bank_export ~ event_type ~ problem ~ solution ~ razstation ~ valeurcalee ~ temp_sonde ~ temp_central ~ contact_code ~ event_hour ~ graph ~ close_date ~ campaign_code ~ update_date ~ update_login ~ volt ~ ns ~ nc ~ chgtpiles ~ station_code =>
        HydrologicalEventOutput(code, number, date, comment, bank_export, event_type, problem, solution, razstation, valeurcalee, temp_sonde, temp_central, contact_code, event_hour, graph, close_date, campaign_code, update_date, update_login, volt, ns, nc, chgtpiles, station_code)
    }
  }
}
