/*
 * Copies the medicine fields under an n prefix and adds nId, notificationMid and
 * nNotificationTime. Every field is a string that starts empty. Because it is Serializable, an
 * instance can be passed as an Intent extra.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.model

import java.io.Serializable

class ModelNotification : Serializable {
    var nId = ""
    var notificationMid = ""
    var nCurrentTime = ""
    var nName = ""
    var nDosage = ""
    var nColorPhotoType = ""
    var nColorPhoto = ""
    var nSoundType = ""
    var nStartDate = ""
    var nEndDate = ""
    var nFrequencyType = ""
    var nDayOfWeek = ""
    var nTime = ""
    var nIsActive = ""
    var nNotificationTime = ""
    var nIsFromDevice = ""
    var nDeviceSoundUri = ""
}
