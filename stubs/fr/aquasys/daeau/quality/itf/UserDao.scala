// Replacement of the shared fr.aquasys library: the stations a user may see (tables utilisateurs, utilisateurs_stations).
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.scalar
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.constants.StationTypeConstants
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def getAvailableStation(login: String, stationType: String): Seq[String]
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  /**
   * An admin gets ALL, another user the ids of the stations of that type granted to it, an unknown login nothing.
   */
  override def getAvailableStation(login: String, stationType: String): Seq[String] = database.withConnection { implicit c =>
    SQL"select isadmin from utilisateurs where login = $login".as(scalar[String].singleOpt) match {
      case Some("1") => Seq(StationTypeConstants.ALL)
      case Some(_) => SQL"select codestation from utilisateurs_stations where login = $login and typestation = $stationType"
        .as(scalar[Int].*).map(_.toString)
      case None => Seq()
    }
  }
}
