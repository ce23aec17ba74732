/*
 * Base for vehicle-scoped push notifications; it adds nothing to MBBPushNotification.
 */
package technology.cariad.cat.mbb.push

import technology.cariad.cat.utility.json.StringEnum

abstract class MBBVehiclePushNotification<Task : StringEnum> : MBBPushNotification<Task>()
