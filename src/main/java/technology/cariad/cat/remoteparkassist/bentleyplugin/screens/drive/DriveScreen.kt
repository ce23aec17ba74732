/*
 * Maps a drive movement status to the fallback banner shown while driving, using one of two
 * text-key sets chosen by the isRtpa flag. Both when expressions have no else branch. A new status
 * value therefore fails to compile until both mappings handle it.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

import androidx.compose.runtime.Composable
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.BentleyRpaBanner
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

/**
 * Dispatches on the flag alone: isRtpa true with PAUSE_PARKING yields the drive_rtpa_paused_title
 * and drive_rtpa_paused_text banner.
 */
@Composable
fun getDriveScreenRpaBanner(driveMovementStatus: DriveMovementStatus, isRtpa: Boolean): BentleyRpaBanner =
    if (isRtpa) getRtpaFallbackDriveInfoView(driveMovementStatus) else getFallbackDriveInfoView(driveMovementStatus)

@Composable
fun getFallbackDriveInfoView(
    status: DriveMovementStatus,
): BentleyRpaBanner {
    return when(status) {
        // In this set, NONE and the active states carry no title, unlike the RTPA mapping below.
        DriveMovementStatus.NONE -> BentleyRpaBanner(
            text = rpaStringResource("drive_start_text"),
        )
        // PARKING and UNDOING share one active text, so the banner cannot tell them apart.
        DriveMovementStatus.PARKING, DriveMovementStatus.UNDOING -> {
            BentleyRpaBanner(title = null, text = rpaStringResource("drive_active_text"))
        }
        DriveMovementStatus.PAUSE_PARKING -> BentleyRpaBanner(
            title = rpaStringResource("drive_paused_title"),
            text = rpaStringResource("drive_paused_text"),
        )
    }

}

@Composable
fun getRtpaFallbackDriveInfoView(
    status: DriveMovementStatus
): BentleyRpaBanner {
    // Every status here gets both a title and a text.
    return when(status) {
        DriveMovementStatus.NONE -> BentleyRpaBanner(
            title = rpaStringResource("drive_rtpa_start_title"),
            text = rpaStringResource("drive_rtpa_start_text"),
        )
        DriveMovementStatus.PARKING, DriveMovementStatus.UNDOING -> BentleyRpaBanner(
            title = rpaStringResource("drive_rtpa_active_title"),
            text = rpaStringResource("drive_rtpa_active_text"),
        )
        DriveMovementStatus.PAUSE_PARKING -> BentleyRpaBanner(
            title = rpaStringResource("drive_rtpa_paused_title"),
            text = rpaStringResource("drive_rtpa_paused_text"),
        )
    }
}
