/*
 * Reads and writes hydrological event rows in the evenements_hydro table through Anorm SQL
 * interpolation on an injected Play database. Each method borrows its own connection, and only
 * insert runs in a transaction, so no state is shared between calls. A row is keyed by station
 * code plus a per-station number: insert assigns the number, and update, find and delete use the
 * pair to pick the row. Joda dates are turned into java.util.Date before binding, and insert and
 * update stamp the caller's login and the current time.
 */
package dao

import java.util.Date
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.HydrologicalEventDao
import domain.input.HydrologicalEventInput
import domain.output.HydrologicalEventOutput
import fr.aquasys.daeau.hydrometry.domain.HydrologicalEvent
import org.joda.time.DateTime
import play.api.db.Database

class AnormHydrologicalEventDao  @Inject() (database: Database) extends HydrologicalEventDao{

  /**
   * The inner join adds each event's codehydro, so an event whose station has no stations_hydro
   * row is left out of the result.
   */
  override def getAll(): Seq[HydrologicalEventOutput] = database.withConnection { implicit c =>
    SQL"""SELECT evenements_hydro.*, stations_hydro.codehydro FROM evenements_hydro, stations_hydro WHERE evenements_hydro.codestation = stations_hydro.codestation""".as(HydrologicalEventOutput.parser.*)
  }

  /**
   * Returns an empty sequence when the station has no events; the SQL sets no order.
   */
  def find(idStation:Double): Seq[HydrologicalEvent] = database.withConnection { implicit c =>
    SQL"select * from evenements_hydro where codestation = $idStation".as(HydrologicalEvent.parser.*)
  }

  /**
   * The user's own utilisateurs row is matched by login, and an event is returned when that user
   * is an admin, last modified the campaign, or is its assigned contributor. codesite =
   * codestation keeps only stations that are sites of the campaign. An unknown login gives an
   * empty result.
   */
  def findByCampaign(idCampaign:Double, user: String): Seq[HydrologicalEvent] = database.withConnection { implicit c =>
    SQL"""select evenements_hydro.*
                  from evenements_hydro,
                       campagnes_sites,
                       campagnes,
                       utilisateurs
                  where campagnes_sites.codecampagne = campagnes.codecampagne
                    and campagnes_sites.codecampagne = evenements_hydro.codecampagne
                    and campagnes_sites.codecampagne = $idCampaign
                    and codesite = codestation
                    and login=$user
                    and (isadmin='1' or campagnes.loginmaj=$user or campagnes.codeintervenant=utilisateurs.codeintervenant::varchar)""".as(HydrologicalEvent.parser.*)
  }

  /**
   * Returns the number read back from the numero column of the inserted row.
   */
  override def insert(hydrologicalEventInput: HydrologicalEventInput, user: String): Double = {
    // None stays None and binds as SQL null.
    val eventHour : Option[Date] = hydrologicalEventInput.eventHour match {
      case Some(hour) => Some(hour.toDate)
      case None => None
    }
    // Taken before the transaction opens, so datemaj is the call time rather than the commit time.
    val updateDate : Date = DateTime.now().toDate

    database.withTransaction { implicit c =>
      // Event numbers are per station: the next one is the station's highest number plus one, and
      // coalesce makes the first event 1. For example, existing numbers 1, 2 and 5 give 6.
      // The lock, held until commit, makes a concurrent insert wait and then read the new maximum.
      SQL"lock table evenements_hydro in share row exclusive mode".execute()
      val number : Double = SQL"select coalesce(max(numero),0) from evenements_hydro where codestation=${hydrologicalEventInput.code}".as(scalar[Double].single) + 1
      // datecloture is not set here; only update writes it.
      SQL"""insert into evenements_hydro ("codestation", "numero", "dateevenement", "volt", "commentaires",
                "chgtpiles", "graphique", "exportbanque", "type", "probleme", "solution", "heureevenement", "razstation",
                "valeurcalee", "temperaturesonde", "temperaturecentrale", "codecontact", "ns", "nc", "codecampagne", "loginmaj", "datemaj")
                 values (${hydrologicalEventInput.code}, $number, ${hydrologicalEventInput.date.toDate},
              ${hydrologicalEventInput.volt}, ${hydrologicalEventInput.comment}, ${hydrologicalEventInput.chgtpiles},
              ${hydrologicalEventInput.graph}, ${hydrologicalEventInput.bankExport}, ${hydrologicalEventInput.eventType},
              ${hydrologicalEventInput.problem}, ${hydrologicalEventInput.solution}, $eventHour,
              ${hydrologicalEventInput.razstation}, ${hydrologicalEventInput.valeurcalee}, ${hydrologicalEventInput.sondeTemperature},
              ${hydrologicalEventInput.centralTemperature}, ${hydrologicalEventInput.contactCode}, ${hydrologicalEventInput.ns},
              ${hydrologicalEventInput.nc}, ${hydrologicalEventInput.campaignCode}, $user, $updateDate)""".executeInsert(double("numero").single)
    }
  }

  /**
   * The row is found by station code and number, which are never changed; every other listed
   * column is overwritten, so a None field clears it. Returns the rows updated, 0 when none matched.
   */
  override def update(hydrologicalEvent: HydrologicalEvent, user: String): Int = {
    // Each optional Joda value maps to Some(Date), or stays None and writes null.
    val eventDate : Option[Date] = hydrologicalEvent.date match {
      case Some(date) => Some(date.toDate)
      case None => None
    }
    val eventHour : Option[Date] = hydrologicalEvent.eventHour match {
      case Some(hour) => Some(hour.toDate)
      case None => None
    }
    val closeDate : Option[Date] = hydrologicalEvent.closeDate match {
      case Some(date) => Some(date.toDate)
      case None => None
    }
    val updateDate : Date = DateTime.now().toDate

    database.withConnection { implicit c =>
      SQL"""update evenements_hydro set dateevenement=$eventDate, volt=${hydrologicalEvent.volt},
                commentaires=${hydrologicalEvent.comment}, chgtpiles=${hydrologicalEvent.chgtpiles},
                graphique=${hydrologicalEvent.graph}, exportbanque=${hydrologicalEvent.bankExport},
                type=${hydrologicalEvent.eventType}, probleme=${hydrologicalEvent.problem},
                solution=${hydrologicalEvent.solution}, heureevenement=$eventHour,
                razstation=${hydrologicalEvent.razstation}, valeurcalee=${hydrologicalEvent.valeurcalee},
                temperaturesonde=${hydrologicalEvent.sondeTemperature},
                temperaturecentrale= ${hydrologicalEvent.centralTemperature}, codecontact=${hydrologicalEvent.contactCode},
                ns=${hydrologicalEvent.ns}, nc=${hydrologicalEvent.nc}, datecloture=$closeDate,
                codecampagne=${hydrologicalEvent.campaignCode}, loginmaj=$user,
                datemaj=$updateDate
                where codestation=${hydrologicalEvent.code} and numero=${hydrologicalEvent.number}""".executeUpdate()
    }
  }

  /**
   * singleOpt gives None when no row matches and fails if the key pair ever matched more than one
   * row.
   */
  override def find(idStation: Double, eventId: Double): Option[HydrologicalEvent] = database.withConnection { implicit c =>
    SQL"select * from evenements_hydro where codestation = $idStation and numero=$eventId".as(HydrologicalEvent.parser.singleOpt)
  }

  /**
   * count always returns one row, so an unknown campaign gives 0 rather than an error.
   */
  override def countEvent(idCampaign: Int): Int = database.withConnection { implicit c =>
    SQL"select count(numero) from evenements_hydro where codecampagne = $idCampaign".as(scalar[Int].single)
  }

  /**
   * Returns the rows removed, 0 when none matched. Deleting the highest number frees it for reuse:
   * with numbers 1, 2 and 3, deleting 3 makes the next insert for that station get 3 again.
   */
  override def delete(idStation: Double, eventId: Double): Int = database.withConnection{ implicit c =>
    SQL"delete from evenements_hydro where codestation = $idStation and numero=$eventId".executeUpdate()
  }
}
