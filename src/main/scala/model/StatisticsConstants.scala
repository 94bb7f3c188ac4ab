/*
 * Declares an empty singleton object in package model; it defines no members, so it holds no
 * constants.
 */
package model

object StatisticsConstants {
}
