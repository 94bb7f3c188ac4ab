/*
 * Reads and writes hydrometric measures in a relational database through Anorm and Play's
 * Database. Raw readings live in one table per station, named from the station code and read with
 * a shared column list. getAllMeasure first lists the station codes, then reads each station's
 * table. Typed measures share one table: they are written by upsert in a single transaction and
 * read back in date order between optional bounds. Each method opens its own connection, so calls
 * need no order.
 */
package dao

import javax.inject.Inject

import anorm._
import anorm.SqlParser.scalar
import dao.itf.HydrologicalMeasureDao
import domain.{HydrologicalMeasure, HydrometerSituation}
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalStationMeasureInput
import fr.aquasys.daeau.hydrometry.model.HydrologicalMeasureData
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

class AnormHydrologicalMeasureDao @Inject() (implicit logUtil: LogUtil,
                                             database: Database)
  extends HydrologicalMeasureDao {
  /**
   * heure keeps only its text from the twelfth character on, which is the time part of a
   * 'YYYY-MM-DD HH:MI:SS' value. It is then rebuilt on a fixed day so only the time of day varies.
   */
  val columnNames = "datecreation, to_timestamp('1970-12-31 ' || substr(heure::text, 12), 'YYYY-mm-DD HH24:mi:ss') as heure, " +
    "valeur, debit, vitesse, analysepc, analysehb, continuite, modeobtention, precision, validite, qualification, commentaire"

  override def getAllHydrologicalMeasure(code: String, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasure] = {
    database.withConnection { implicit c =>
      try {
        // #$ writes the column list and the table name into the query text, so the code must be a plain identifier
        if (!code.matches("\\w+")) Seq()
        else (startDate, endDate) match {
          // Each present bound adds one inclusive datecreation condition, and with no bounds the
          // whole table is read.
          case (Some(start), Some(end)) =>
            SQL"select #$columnNames from hydro_#${code}_brute where datecreation >= ${start.toDate} and datecreation <= ${end.toDate}".
              as(HydrologicalMeasure.parser.*)
          case (Some(start), None) =>
            SQL"select #$columnNames from hydro_#${code}_brute where datecreation >= ${start.toDate}".
              as(HydrologicalMeasure.parser.*)
          case (None, Some(end)) =>
            SQL"select #$columnNames from hydro_#${code}_brute where datecreation <= ${end.toDate}".
              as(HydrologicalMeasure.parser.*)
          case (None, None) => SQL"select #$columnNames from hydro_#${code}_brute".as(HydrologicalMeasure.parser.*)
        }
      } catch {
        // Any failure, such as a missing station table, yields an empty result.
        case _: Throwable => Seq()
      }

    }
  }

  override def getAllMeasure(): Seq[HydrometerSituation] = {
    database.withConnection { implicit c =>
      // Codes are read as Double and truncated to Int, so 12.0 names table hydro_12.
      val hydroIds = SQL"select codestation from stations_hydro".as(scalar[Double].*)

      hydroIds.map { hydroId =>
        val id = hydroId.toInt

        // A station whose table is missing or unreadable still appears, with no measures.
        val measures = Try(SQL"select #$columnNames from hydro_#$id".as(HydrologicalMeasure.parser.*)).toOption match {
          case Some(data) => data
          case _ => Seq()
        }
        new HydrometerSituation(id, measures)
      }
    }
  }

  /**
   * All upserts commit or roll back together. The result sums the affected row counts, so an empty
   * input gives 0.
   */
  override def updateTypedMeasures(user: String, measures: Seq[HydrologicalStationMeasureInput]): Int = database.withTransaction { implicit c =>
    measures.map(m => SQL"""insert into mesures_typees_hydro (codestation, typedonnee, date, valeur, loginmaj)
      values (${m.stationId}, ${m.dataType}, ${m.date.toDate}, ${m.value}, $user)
      on conflict (codestation, typedonnee, date) do update set valeur = excluded.valeur, loginmaj = excluded.loginmaj""".executeUpdate()).sum
  }

  override def getTypedMeasures(stationId: Double, dataType: Int, startDate: Option[DateTime], endDate: Option[DateTime]): Seq[HydrologicalMeasureData] =
    database.withConnection { implicit c =>
      // An absent bound binds as null, and the cast gives it a type. coalesce then replaces it
      // with an infinite bound, leaving that side open.
      SQL"""select * from mesures_typees_hydro where codestation = $stationId and typedonnee = $dataType
        and date >= coalesce(cast(${startDate.map(_.toDate)} as timestamp), '-infinity')
        and date <= coalesce(cast(${endDate.map(_.toDate)} as timestamp), 'infinity') order by date""".as(HydrologicalMeasureData.parser.*)
    }
}
