// Replacement of the shared fr.aquasys library: an application parameter (table parametres).
package fr.aquasys.daeau.administration.model

import anorm.Macro

case class SieauParameters(parameter: String, value: Option[String])

object SieauParameters {
  val parser = Macro.parser[SieauParameters]("parametre", "valeur")
}
