/*
 * Stores medicines and their notification entries in a prebuilt SQLite file shipped as an app
 * asset. It maps ModelMedicine objects to the Medicine table and ModelNotification objects to the
 * notification table, and back again. Each public data method first calls getReadWriteDB, which
 * copies the asset into place on first use and then opens a fresh connection. Most methods close
 * that connection in a finally block, catch any exception and return a default instead (-1, 0,
 * false, an empty list or an unfilled model). insert and insertNotification have no catch, so
 * their exceptions reach the caller. Column names are private string constants that the write and
 * read paths share, so each one must match the schema inside the bundled asset.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.databases

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelMedicine
import com.solrotro.tabletka.pill.tracker.pill.alert.model.ModelNotification
import java.io.File
import java.io.FileOutputStream

/**
 * Holds only the Context and the name constants, so it keeps no connection between calls. Each
 * method opens and closes its own connection, and instances can be created freely.
 */
class DataBaseHelper(private var context: Context) {
    /**
     * Used both as the asset name that copyDatabase reads and as the file name under the app's
     * database directory, so the two must stay identical.
     */
    private val DBName = "PillReminder.db"

    // table 1
    private val MedicineTable = "Medicine"
    /**
     * Primary lookup column of Medicine. It is matched as a string in update, delete and
     * getMedicineById, and gives the descending order in getAllMedicineList.
     */
    private val mId = "mId"
    private val mName = "mName"
    private val mDosage = "mDosage"
    private val mColorPhotoType = "mColorPhotoType"
    private val mColorPhoto = "mColorPhoto"
    private val mSoundType = "mSoundType"
    private val mStartDate = "mStartDate"
    private val mEndDate = "mEndDate"
    private val mFrequencyType = "mFrequencyType"
    private val mDayOfWeek = "mDayOfWeek"
    private val mTime = "mTime"
    private val mIsActive = "mIsActive"
    private val mCurrentTime = "mCurrentTime"
    private val mIsFromDevice = "mIsFromDevice"
    private val mDeviceSoundUri = "mDeviceSoundUri"

    // table 2
    private var NotificationTable = "NotificationTable"
    /**
     * Matched against the notificationId argument in updateNotification and returned by
     * getNotificationIdByMedicineId. insertNotification never sets it, so its value comes from the
     * table at insert time.
     */
    private val nId = "nId"
    /**
     * updateNotification never writes this column, so it keeps the value from insert.
     * deleteNotification and getNotificationIdByMedicineId select rows by it.
     */
    private val notificationMid = "notificationMid"
    private val nCurrentTime = "nCurrentTime"
    private val nName = "nName"
    private val nDosage = "nDosage"
    private val nColorPhotoType = "nColorPhotoType"
    private val nColorPhoto = "nColorPhoto"
    private val nSoundType = "nSoundType"
    private val nStartDate = "nStartDate"
    private val nEndDate = "nEndDate"
    private val nFrequencyType = "nFrequencyType"
    private val nDayOfWeek = "nDayOfWeek"
    private val nTime = "nTime"
    private val nIsActive = "nIsActive"
    /**
     * Paired with notificationMid in getNotificationIdByMedicineId to pick one row. It is also the
     * only column getAllNotificationTime returns.
     */
    private val nNotificationTime = "nNotificationTime"
    private val nIsFromDevice = "nIsFromDevice"
    private val nDeviceSoundUri = "nDeviceSoundUri"

    /**
     * Each call opens a new connection on the file, which the caller closes. Any failure during
     * first-time creation is rethrown as a RuntimeException, so callers outside a try block will
     * crash rather than get an empty result.
     */
    fun getReadWriteDB(): SQLiteDatabase {
        // getDatabasePath only builds the path under the app's database directory. It does not
        // create the file or its parent folder.
        val dbFile = context.getDatabasePath(DBName)
        // on first use, create the database file and fill it from the bundled asset
        if (!dbFile.exists()) {
            try {
                // Opening and closing an empty database here makes Android create the database
                // directory and file. Without it, the FileOutputStream in copyDatabase could fail
                // because the parent folder does not exist. The copy then writes the asset's bytes
                // over that empty file.
                val checkDB = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null)
                checkDB?.close()
                // Runs only while the file is missing. Once it exists, the asset is never read
                // again, so a later change to the asset's schema does not reach a device that
                // already has the file.
                copyDatabase(dbFile)
            } catch (e: Exception) {
                throw RuntimeException("Error creating source database", e)
            }
        }
        // OPEN_READWRITE without a create flag relies on the file made above. Every call returns a
        // new SQLiteDatabase object.
        return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    /**
     * Writes the asset byte for byte over dbFile, so the file ends up as an exact copy of the
     * shipped database.
     */
    private fun copyDatabase(dbFile: File) {

        val inputStream = context.assets.open(DBName)
        val outputStream = FileOutputStream(dbFile)

        val buffer = ByteArray(1024)
        // read returns the byte count, or -1 at the end of the stream, and that ends the loop. For
        // a 2500-byte asset the loop writes 1024, 1024 and 452 bytes, then gets -1 and stops.
        var length = inputStream.read(buffer)
        while (length > 0) {
            outputStream.write(buffer, 0, length)
            length = inputStream.read(buffer)
        }

        // Flushing before close makes sure the last partial chunk reaches the file before
        // openDatabase reads it.
        outputStream.flush()
        outputStream.close()
        inputStream.close()
    }



    /**
     * Copies every ModelNotification field except nId into a new row and returns the id that
     * SQLiteDatabase.insert reports, narrowed to Int. If insert reports a failure, the result is
     * -1.
     */
    fun insertNotification(medicine: ModelNotification): Int {
        //Now insert data using writable DB
        val db: SQLiteDatabase = getReadWriteDB()
        val contentValues = ContentValues()
        contentValues.put(notificationMid, medicine.notificationMid)
        contentValues.put(nCurrentTime, medicine.nCurrentTime)
        contentValues.put(nName, medicine.nName)
        contentValues.put(nDosage, medicine.nDosage)
        contentValues.put(nColorPhotoType, medicine.nColorPhotoType)
        contentValues.put(nColorPhoto, medicine.nColorPhoto)
        contentValues.put(nSoundType, medicine.nSoundType)
        contentValues.put(nStartDate, medicine.nStartDate)
        contentValues.put(nEndDate, medicine.nEndDate)
        contentValues.put(nFrequencyType, medicine.nFrequencyType)
        contentValues.put(nDayOfWeek, medicine.nDayOfWeek)
        contentValues.put(nTime, medicine.nTime)
        contentValues.put(nIsActive, medicine.nIsActive)
        contentValues.put(nNotificationTime, medicine.nNotificationTime)
        contentValues.put(nIsFromDevice, medicine.nIsFromDevice)
        contentValues.put(nDeviceSoundUri, medicine.nDeviceSoundUri)
        // The insert result is a Long row id. toInt keeps it unchanged as long as ids stay within
        // Int range.
        val nId = db.insert(NotificationTable, null, contentValues)
        // Only reached when insert does not throw.
        db.close()
        return nId.toInt()
    }


    /**
     * Overwrites the row whose nId equals notificationId. It returns the number of rows changed: 0
     * when no row matches, and -1 when an exception is caught before the update finishes.
     */
    fun updateNotification(medicine: ModelNotification, notificationId: Int): Int {
        Log.e("TAG", "updateNotification::::notificationId $notificationId")

        var num = -1
        var database: SQLiteDatabase? = null
        try {
            database = getReadWriteDB()
            // values to update
            val contentValues = ContentValues()
            // notificationMid is left out of these values, so the row keeps the value it had at
            // insert. nId is left out too, so the row keeps its key.
            contentValues.put(nCurrentTime, medicine.nCurrentTime)
            contentValues.put(nName, medicine.nName)
            contentValues.put(nDosage, medicine.nDosage)
            contentValues.put(nColorPhotoType, medicine.nColorPhotoType)
            contentValues.put(nColorPhoto, medicine.nColorPhoto)
            contentValues.put(nSoundType, medicine.nSoundType)
            contentValues.put(nStartDate, medicine.nStartDate)
            contentValues.put(nEndDate, medicine.nEndDate)
            contentValues.put(nFrequencyType, medicine.nFrequencyType)
            contentValues.put(nDayOfWeek, medicine.nDayOfWeek)
            contentValues.put(nTime, medicine.nTime)
            contentValues.put(nIsActive, medicine.nIsActive)
            contentValues.put(nNotificationTime, medicine.nNotificationTime)
            contentValues.put(nIsFromDevice, medicine.nIsFromDevice)
            contentValues.put(nDeviceSoundUri, medicine.nDeviceSoundUri)

            // The id is bound as a string argument. For notificationId 7 the statement matches
            // rows where nId = '7', and SQLite's type affinity lets that match an integer column.
            num = database.update(NotificationTable, contentValues, "$nId=?", arrayOf(notificationId.toString()))


        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return num
    }

    /**
     * Removes every notification row whose notificationMid equals id, so one call can delete
     * several rows. It returns true if at least one row went, and false if none matched or an
     * error was caught.
     */
    fun deleteNotification(id: String): Boolean {
        var isDeleted = false

        var database: SQLiteDatabase? = null
        try {
            database = getReadWriteDB()
            val delQ = "$notificationMid=?"
            if (database.delete(NotificationTable, delQ, arrayOf(id)) > 0) {
                isDeleted = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return isDeleted
    }

    /**
     * Builds a Medicine row from every ModelMedicine field except mId and returns the new row id
     * as Int. Like insertNotification, it lets exceptions escape.
     */
    fun insert(medicine: ModelMedicine): Int {
        //Now insert data using writable DB
        val db: SQLiteDatabase = getReadWriteDB()
        val contentValues = ContentValues()
        contentValues.put(mName, medicine.mName)
        contentValues.put(mDosage, medicine.mDosage)
        contentValues.put(mColorPhotoType, medicine.mColorPhotoType)
        contentValues.put(mColorPhoto, medicine.mColorPhoto)
        contentValues.put(mSoundType, medicine.mSoundType)
        contentValues.put(mStartDate, medicine.mStartDate)
        contentValues.put(mEndDate, medicine.mEndDate)
        contentValues.put(mFrequencyType, medicine.mFrequencyType)
        contentValues.put(mDayOfWeek, medicine.mDayOfWeek)
        contentValues.put(mTime, medicine.mTime)
        contentValues.put(mIsActive, medicine.mIsActive)
        contentValues.put(mCurrentTime, medicine.mCurrentTime)
        contentValues.put(mIsFromDevice, medicine.mIsFromDevice)
        contentValues.put(mDeviceSoundUri, medicine.mDeviceSoundUri)
        val mId = db.insert(MedicineTable, null, contentValues)
        db.close()
        return mId.toInt()
    }


    /**
     * Rewrites all columns of the Medicine row selected by medicine.mId. When the update statement
     * finishes, it returns medicine.mId parsed as Int, whatever the row count was.
     */
    fun update(medicine: ModelMedicine): Int {
        var num = -1
        var database: SQLiteDatabase? = null
        try {
            database = getReadWriteDB()
            // values to update
            val contentValues = ContentValues()
            contentValues.put(mName, medicine.mName)
            contentValues.put(mDosage, medicine.mDosage)
            contentValues.put(mColorPhotoType, medicine.mColorPhotoType)
            contentValues.put(mColorPhoto, medicine.mColorPhoto)
            contentValues.put(mSoundType, medicine.mSoundType)
            contentValues.put(mStartDate, medicine.mStartDate)
            contentValues.put(mEndDate, medicine.mEndDate)
            contentValues.put(mFrequencyType, medicine.mFrequencyType)
            contentValues.put(mDayOfWeek, medicine.mDayOfWeek)
            contentValues.put(mTime, medicine.mTime)
            contentValues.put(mIsActive, medicine.mIsActive)
            contentValues.put(mCurrentTime, medicine.mCurrentTime)
            contentValues.put(mIsFromDevice, medicine.mIsFromDevice)
            contentValues.put(mDeviceSoundUri, medicine.mDeviceSoundUri)

            // num holds the affected row count but is returned only when the code below throws.
            num = database.update(MedicineTable, contentValues, "$mId=?", arrayOf(medicine.mId))

            // If mId is not numeric, toInt throws NumberFormatException. The catch then logs it,
            // and the method returns num, which at that point is the count from the update above.
            return medicine.mId.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return num
    }


    /**
     * Deletes Medicine rows whose mId equals id and touches no other table. Notification rows for
     * the same value are removed through deleteNotification, which matches on notificationMid.
     */
    fun delete(id: String): Boolean {
        var isDeleted = false

        var database: SQLiteDatabase? = null
        try {
            database = getReadWriteDB()
            val delQ = "$mId=?"
            if (database.delete(MedicineTable, delQ, arrayOf(id)) > 0) {
                isDeleted = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return isDeleted
    }


    // get medicine list
    fun getAllMedicineList(): ArrayList<ModelMedicine> {
        // Filled row by row, and returned empty when the table has no rows or any step throws.
        val list = ArrayList<ModelMedicine>()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null

        try {
            database = getReadWriteDB()
            // Descending mId puts the highest id first. Since mId is compared with its stored
            // type, the order is numeric only if the column holds numbers.
            val selectAllQ = "Select * From $MedicineTable Order By $mId Desc"

            cursor = database.rawQuery(selectAllQ, null)
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    // Every column is read with getString, so numeric columns come back as their
                    // text form, and a NULL column comes back as null.
                    val model = ModelMedicine().apply {
                        // this@DataBaseHelper picks the column-name constant, because inside apply
                        // a plain mId would mean the model's own property.
                        this.mId = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mId))
                        this.mName = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mName))
                        this.mDosage = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDosage))
                        this.mColorPhotoType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mColorPhotoType))
                        this.mColorPhoto = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mColorPhoto))
                        this.mSoundType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mSoundType))
                        this.mStartDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mStartDate))
                        this.mEndDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mEndDate))
                        this.mFrequencyType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mFrequencyType))
                        this.mDayOfWeek = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDayOfWeek))
                        this.mTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mTime))
                        this.mIsActive = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mIsActive))
                        this.mCurrentTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mCurrentTime))
                        this.mIsFromDevice = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mIsFromDevice))
                        this.mDeviceSoundUri = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDeviceSoundUri))
                    }
                    list.add(model)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            // Cursor is closed before the database, and both checks let the finally block run even
            // if getReadWriteDB itself threw.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return list
    }


    /**
     * Returns the nId of the row matching both the medicine value and the notification time. It
     * returns 0 when nothing matches or an error is caught, so callers cannot tell "not found"
     * from a row whose nId is 0.
     */
    fun getNotificationIdByMedicineId(notificationMidValue: String, nNotificationTimeValue: String): Int {
        Log.e("TAG", "getNotificationIdByMedicineId:::::Value:::  ".plus(notificationMidValue) + "  ".plus(nNotificationTimeValue))

        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var notificationId = 0
        try {
            database = getReadWriteDB()
            // values are bound as query arguments
            val query = "SELECT $nId FROM $NotificationTable WHERE $notificationMid = ? AND $nNotificationTime = ?"
            cursor = database.rawQuery(query, arrayOf(notificationMidValue, nNotificationTimeValue))
            if (cursor != null && cursor.count > 0) {
                // Only the first matching row is read. If duplicates exist, which one comes first
                // is left to SQLite, since the query has no ORDER BY.
                if (cursor.moveToNext()) {
                    notificationId = cursor.getInt(cursor.getColumnIndexOrThrow(nId))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return notificationId
    }


    /**
     * Returns the nNotificationTime value of every notification row in whatever order SQLite
     * yields, duplicates included. An empty or unreadable table gives an empty list.
     */
    fun getAllNotificationTime(): ArrayList<String> {
        val list = ArrayList<String>()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = getReadWriteDB()
            // Define the query
            val query = "SELECT $nNotificationTime FROM $NotificationTable"
            cursor = database.rawQuery(query, null)
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndexOrThrow(nNotificationTime)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return list
    }


    // get notification by its id
    fun getMedicineByMedicineId(mid: String): ModelNotification {
        val model = ModelNotification()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = getReadWriteDB()
            val selectAllQ = "Select * From $NotificationTable where $nId=?" + " Order By $nId Desc"
            cursor = database.rawQuery(selectAllQ, arrayOf(mid))
            if (cursor != null && cursor.count > 0) {
                // The loop overwrites the same model for each row. If several rows shared the nId,
                // the last one read would win, which with descending order is the last row SQLite
                // returns.
                while (cursor.moveToNext()) {
                    model.nId = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nId))
                    model.notificationMid = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.notificationMid))
                    model.nCurrentTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nCurrentTime))
                    model.nName = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nName))
                    model.nDosage = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nDosage))
                    model.nColorPhotoType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nColorPhotoType))
                    model.nColorPhoto = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nColorPhoto))
                    model.nSoundType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nSoundType))
                    model.nStartDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nStartDate))
                    model.nEndDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nEndDate))
                    model.nFrequencyType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nFrequencyType))
                    model.nDayOfWeek = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nDayOfWeek))
                    model.nTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nTime))
                    model.nIsActive = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nIsActive))
                    model.nNotificationTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nNotificationTime))
                    model.nIsFromDevice = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nIsFromDevice))
                    model.nDeviceSoundUri = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.nDeviceSoundUri))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return model

    }


    // get medicine
    fun getMedicineById(notificationMid: String): ModelMedicine {
        val model = ModelMedicine()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = getReadWriteDB()
            val selectAllQ = "Select * From $MedicineTable where $mId=?"
            cursor = database.rawQuery(selectAllQ, arrayOf(notificationMid))
            if (cursor != null && cursor.count > 0) {
                // Overwrites one model per row, so with more than one match the last row read is
                // the one returned.
                while (cursor.moveToNext()) {
                    model.mId = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mId))
                    model.mName = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mName))
                    model.mDosage = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDosage))
                    model.mColorPhotoType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mColorPhotoType))
                    model.mColorPhoto = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mColorPhoto))
                    model.mSoundType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mSoundType))
                    model.mStartDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mStartDate))
                    model.mEndDate = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mEndDate))
                    model.mFrequencyType = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mFrequencyType))
                    model.mDayOfWeek = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDayOfWeek))
                    model.mTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mTime))
                    model.mIsActive = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mIsActive))
                    model.mCurrentTime = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mCurrentTime))
                    model.mIsFromDevice = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mIsFromDevice))
                    model.mDeviceSoundUri = cursor.getString(cursor.getColumnIndexOrThrow(this@DataBaseHelper.mDeviceSoundUri))

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return model
    }




}
