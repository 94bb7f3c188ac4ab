package util

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json, Reads}

object ErrorUtil {
  def getJsonError(logUtil: LogUtil, message: String): String = {
    logUtil.error(message)
    Json.obj("error" -> message).toString()
  }

  /**
   * Replies what f makes of a message that validates; logs any other and replies {"error":400}.
   */
  def validated[A](logUtil: LogUtil, message: JsValue, reads: Reads[A])(f: A => JsValue): String =
    message.validate[A](reads).fold(
      invalid = { error =>
        logUtil.error("Error validate Json :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      valid = valid => f(valid).toString())
}
