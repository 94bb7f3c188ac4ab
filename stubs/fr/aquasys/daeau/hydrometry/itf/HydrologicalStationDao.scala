// Replacement of the shared fr.aquasys library: the hydrometric stations, their links and observations.
package fr.aquasys.daeau.hydrometry.itf

import java.sql.Connection

import anorm.SqlParser.int
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.hydrometry.domain.{HydroStationLinks, HydroStationWithLinks}
import fr.aquasys.daeau.hydrometry.domain.input.HydrologicalObservationInput
import fr.aquasys.daeau.hydrometry.model._
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.contributor.StationContributorLink
import javax.inject.Inject
import play.api.db.Database

import scala.util.Try

@ImplementedBy(classOf[AnormHydrologicalStationDao])
trait HydrologicalStationDao {
  def getAll(queryParams: Option[GetAllQueryParams]): Seq[HydroStation] = getAll(queryParams, None)
  def getAll(queryParams: Option[GetAllQueryParams], ids: Option[Seq[Int]]): Seq[HydroStation]
  def getAll(ids: Seq[Double]): Seq[HydroStation]
  def getAllWithGeoOutput(): Seq[HydroStationGeoOutput]
  def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[HydroStationGeoOutput]
  def get(id: Double): Option[HydroStation]
  def getWithLinks(id: Int): Option[HydroStationWithLinks]
  /**
   * The station gets the next free id; Some((rows inserted, id)), or None when the insert fails.
   */
  def insert(station: HydroStationWithLinks): Option[(Int, Double)]
  def update(station: HydroStationWithLinks): Int
  def updateLinks(links: HydroStationLinks): Int
  def delete(id: Int): Int
  def getByWaterShed(id: Double): Seq[HydroStation]
  def updateContact(user: String, id: Double, contactCode: Int): Int
  def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int
  def getAllLastObservations: Seq[HydrologicalObservation]
  def createObservation(user: String, observation: HydrologicalObservationInput): Int
  def getHydrologicalStationDataTypes(): Seq[HydroStationDataTypes]
}

class AnormHydrologicalStationDao @Inject()(database: Database) extends HydrologicalStationDao {
  private val stationType = StationTypeConstants.TYPE_STATION_HYDRO

  private def all(): Seq[HydroStation] = database.withConnection { implicit c =>
    SQL"select * from stations_hydro order by codestation".as(HydroStation.parser.*)
  }

  private def links(id: Double)(implicit c: Connection): Seq[StationContributorLink] =
    SQL"select * from stations_contributeurs where typestation = $stationType and codestation = $id".as(StationContributorLink.parser.*)

  private def writeLinks(id: Double, links: Seq[StationContributorLink])(implicit c: Connection): Int = {
    SQL"delete from stations_contributeurs where typestation = $stationType and codestation = $id".executeUpdate()
    links.map(link => SQL"""insert into stations_contributeurs (typestation, codestation, codecontributeur, typecontribution)
      values ($stationType, $id, ${link.idContributor}, ${link.contributionType})""".executeUpdate()).sum
  }

  override def getAll(queryParams: Option[GetAllQueryParams], ids: Option[Seq[Int]]): Seq[HydroStation] = {
    val params = queryParams.getOrElse(GetAllQueryParams(None, None))
    all().filter(station => ids.forall(_.contains(station.id.toInt)) && params.code.forall(station.code.contains) &&
      params.name.forall(name => station.name.exists(_.toLowerCase.contains(name.toLowerCase))))
  }

  override def getAll(ids: Seq[Double]): Seq[HydroStation] = all().filter(station => ids.contains(station.id))

  override def getAllWithGeoOutput(): Seq[HydroStationGeoOutput] =
    all().map(s => HydroStationGeoOutput(s.id, s.code, s.name, s.x, s.y, s.projection))

  override def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[HydroStationGeoOutput] =
    getAllWithGeoOutput().filter(station => ids.contains(station.id))

  override def get(id: Double): Option[HydroStation] = database.withConnection { implicit c =>
    SQL"select * from stations_hydro where codestation = $id".as(HydroStation.parser.singleOpt)
  }

  override def getWithLinks(id: Int): Option[HydroStationWithLinks] =
    get(id).map(station => HydroStationWithLinks(station, database.withConnection { implicit c => links(id) }))

  override def insert(station: HydroStationWithLinks): Option[(Int, Double)] = Try(database.withTransaction { implicit c =>
    SQL"lock table stations_hydro in share row exclusive mode".execute()
    val id = SQL"select coalesce(max(codestation), 0) + 1 from stations_hydro".as(int(1).single).toDouble
    val s = station.station
    val inserted = SQL"""insert into stations_hydro (codestation, codehydro, nom, x, y, projection, codebassin, codecontact)
      values ($id, ${s.code}, ${s.name}, ${s.x}, ${s.y}, ${s.projection}, ${s.waterShed}, ${s.contactCode})""".executeUpdate()
    writeLinks(id, station.contributors)
    (inserted, id)
  }).toOption

  override def update(station: HydroStationWithLinks): Int = database.withTransaction { implicit c =>
    val s = station.station
    val updated = SQL"""update stations_hydro set codehydro = ${s.code}, nom = ${s.name}, x = ${s.x}, y = ${s.y},
      projection = ${s.projection}, codebassin = ${s.waterShed}, codecontact = ${s.contactCode} where codestation = ${s.id}""".executeUpdate()
    if (updated > 0) writeLinks(s.id, station.contributors)
    updated
  }

  override def updateLinks(links: HydroStationLinks): Int = database.withTransaction { implicit c =>
    writeLinks(links.id, links.contributors)
  }

  override def delete(id: Int): Int = database.withTransaction { implicit c =>
    writeLinks(id, Seq())
    SQL"delete from stations_hydro where codestation = $id".executeUpdate()
  }

  override def getByWaterShed(id: Double): Seq[HydroStation] = database.withConnection { implicit c =>
    SQL"select * from stations_hydro where codebassin = $id order by codestation".as(HydroStation.parser.*)
  }

  override def updateContact(user: String, id: Double, contactCode: Int): Int = database.withConnection { implicit c =>
    SQL"update stations_hydro set codecontact = $contactCode, loginmaj = $user where codestation = $id".executeUpdate()
  }

  override def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int = database.withConnection { implicit c =>
    SQL"update stations_hydro set x = $x, y = $y, projection = $projection, loginmaj = $user where codestation = $id".executeUpdate()
  }

  override def getAllLastObservations: Seq[HydrologicalObservation] = database.withConnection { implicit c =>
    SQL"select distinct on (codestation) * from observations_hydro order by codestation, dateobservation desc"
      .as(HydrologicalObservation.parser.*)
  }

  override def createObservation(user: String, o: HydrologicalObservationInput): Int = database.withConnection { implicit c =>
    SQL"""insert into observations_hydro (codestation, dateobservation, typeobservation, valeur, commentaire, loginmaj)
      values (${o.stationId}, ${o.date.toDate}, ${o.observationType}, ${o.value}, ${o.comment}, $user)""".executeUpdate()
  }

  override def getHydrologicalStationDataTypes(): Seq[HydroStationDataTypes] = database.withConnection { implicit c =>
    SQL"select distinct codestation, typedonnee from mesures_typees_hydro order by codestation, typedonnee"
      .as((int("codestation") ~ int("typedonnee") map SqlParser.flatten).*)
      .groupBy(_._1).toSeq.sortBy(_._1)
      .map { case (id, types) => HydroStationDataTypes(id, types.map(_._2)) }
  }
}
