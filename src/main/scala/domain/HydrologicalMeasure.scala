/*
 * Defines the row and JSON shapes for hydrological measures: a measure parsed from a station's
 * table, and a situation pairing one station id with its measures.
 */
package domain

import anorm.Macro
import org.joda.time.DateTime
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Json, Writes}

/**
 * One row of a station's hydro_<id> or hydro_<id>_brute table, as AnormHydrologicalMeasureDao.columnNames selects it.
 */
case class HydrologicalMeasure(date: DateTime, hour: Option[DateTime], value: Option[Double], flow: Option[Double],
                               speed: Option[Double], analysePC: Option[Double], analyseHB: Option[Double],
                               continuity: Option[Int], obtainingMode: Option[Int], precision: Option[Int],
                               validity: Option[Int], qualification: Option[Int], comment: Option[String])

object HydrologicalMeasure {
  implicit val hydrologicalMeasureWrites: Writes[HydrologicalMeasure] = Json.writes[HydrologicalMeasure]
  /**
   * Columns are matched to constructor parameters by position, so this list must follow the
   * constructor's order. datecreation maps to the only non-Option field, so a row needs it.
   */
  val parser = Macro.parser[HydrologicalMeasure]("datecreation", "heure", "valeur", "debit", "vitesse", "analysepc",
    "analysehb", "continuite", "modeobtention", "precision", "validite", "qualification", "commentaire")
}

/**
 * id is the station id as an Int; measures may be empty.
 */
case class HydrometerSituation(id: Int, measures: Seq[HydrologicalMeasure])

object HydrometerSituation {
  implicit val hydrometerSituationWrites: Writes[HydrometerSituation] = Json.writes[HydrometerSituation]
}
