// Replacement of the shared fr.aquasys library: reads the application parameters.
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.administration.model.SieauParameters
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {
  def getAll(): Seq[SieauParameters]
}

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  override def getAll(): Seq[SieauParameters] = database.withConnection { implicit c =>
    SQL"select * from parametres".as(SieauParameters.parser.*)
  }
}
