// Replacement of the shared fr.aquasys library: the service's log.
package fr.aquasys.rabbitmq.util

import play.api.Logger

class LogUtil {
  def info(message: String): Unit = Logger.info(message)
  def error(message: String): Unit = Logger.error(message)
}
