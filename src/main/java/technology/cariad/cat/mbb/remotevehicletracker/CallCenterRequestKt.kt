/*
 * Holds the shared base path of the call request endpoint used by CallCenterRequest.
 */
@file:JvmName("CallCenterRequestKt")

package technology.cariad.cat.mbb.remotevehicletracker

import technology.cariad.cat.mbb.MBBEndpoint

val callRequestEndpoint = MBBEndpoint("ccss/callrequest/v2/")
