/*
 * The alarm history of the vehicle: the theft alarms it reported, newest first.
 */
package technology.cariad.cat.mbb.theftalarm

typealias ActionHistory = List<TheftAlarmAlert>
