// Replacement of the shared fr.aquasys library: the contributor links of stations (table stations_contributeurs).
package fr.aquasys.daeau.station.links.contributor

import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database
import play.api.libs.json.{Format, Json}

case class StationContributorLink(idStation: Double, idContributor: Int, contributionType: Option[Int])

object StationContributorLink {
  implicit val stationContributorLinkFormat: Format[StationContributorLink] = Json.format[StationContributorLink]
  val parser = Macro.parser[StationContributorLink]("codestation", "codecontributeur", "typecontribution")
}

@ImplementedBy(classOf[AnormStationContributorDao])
trait StationContributorDao {
  def getAll(stationType: String): Seq[StationContributorLink]
}

class AnormStationContributorDao @Inject()(database: Database) extends StationContributorDao {
  override def getAll(stationType: String): Seq[StationContributorLink] = database.withConnection { implicit c =>
    SQL"select * from stations_contributeurs where typestation = $stationType order by codestation".as(StationContributorLink.parser.*)
  }
}
