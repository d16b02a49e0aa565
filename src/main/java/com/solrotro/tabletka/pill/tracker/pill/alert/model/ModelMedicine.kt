/*
 * Holds one medicine's settings as mutable strings that start empty, never null. Because it is
 * Serializable, an instance can go whole into an Intent or Bundle extra.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.model

import java.io.Serializable

class ModelMedicine : Serializable {
    var mId = ""
    var mName = ""
    var mDosage = ""
    var mColorPhotoType = ""
    var mColorPhoto = ""
    var mSoundType = ""
    var mStartDate = ""
    var mEndDate = ""
    var mFrequencyType = ""
    var mDayOfWeek = ""
    var mTime = ""
    var mIsActive = ""
    var mCurrentTime = ""
    var mIsFromDevice = ""
    var mDeviceSoundUri = ""
}
