/*
 * Lets the user pick either a color from a list or a photo from the camera or gallery for a
 * medicine, and returns that choice to the calling screen. The state shared by every path is three
 * fields: type, imagePath and selectedPosition. onCreate seeds these fields from the intent
 * extras, and tapping a color row overwrites them. A photo goes from a bottom sheet to the camera
 * or the gallery, then to the cropper, and comes back through onActivityResult, which switches the
 * state to photo mode. Done sends type and imagePath back as extras and closes the screen.
 */
package com.solrotro.tabletka.pill.tracker.pill.alert.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrotro.tabletka.pill.tracker.pill.alert.R
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Camera
import com.solrotro.tabletka.pill.tracker.pill.alert.classes.Constant
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.LocaleHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.UriHelper
import com.solrotro.tabletka.pill.tracker.pill.alert.utils.Utils
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

class AddColorOrPhotoActivity : AppCompatActivity(), View.OnClickListener {

    //Variables
    lateinit var ivBack: ImageView
    lateinit var rltTakePhoto: RelativeLayout
    lateinit var ivTakePhoto: ImageView
    lateinit var ivPhotoIndicator: ImageView
    /**
     * The code uses three values: "1" means imagePath is a photo path, "2" means the none row with
     * imagePath "None", and "3" means imagePath holds a color row index as a string.
     */
    var type: String = "2"
    lateinit var rvColor: RecyclerView
    lateinit var context: Context
    lateinit var layoutManager: LinearLayoutManager
    lateinit var colorAdapter: ColorAdapter
    /**
     * This is the color row that shows its indicator, where -1 means no row, as while a photo is
     * chosen. Row 0 is the none entry.
     */
    var selectedPosition = -1
    var imagePath = ""

    //Camera
    private var isCameraClicked: Boolean = false
    private lateinit var imageUri: Uri
    internal var fileUri: File? = null
    private lateinit var camera: Camera
    private lateinit var bottomSheetDialog: BottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_color_photo)

        supportActionBar!!.hide()
        context = this

        // Both extras are required, so the !! throws if the caller leaves either one out. When the
        // type is "3", the second extra carries the color index rather than a path.
        type = intent.getStringExtra("MedicineColorPhotoType")!!
        imagePath = intent.getStringExtra("MedicineColorPhoto")!!

        initDefine()
        initAction()

        val llBannerAd = findViewById<RelativeLayout>(R.id.llAdView)
        val llBannerAdFacebook = findViewById<LinearLayout>(R.id.llAdViewFacebook)
        Utils.loadBannerAd(llBannerAd, llBannerAdFacebook, context)

        // For example, type "3" with extra "4" selects row 4, and parseInt throws if that extra is
        // not an integer. An empty or unknown type leaves selectedPosition at its default of -1.
        if (type != "") {
            when (type) {
                "1" -> {
                    this.selectedPosition = -1
                    Glide.with(context).load(imagePath).into(ivTakePhoto)
                    ivPhotoIndicator.visibility = View.VISIBLE
                }
                "2" -> {
                    this.selectedPosition = 0
                }
                "3" -> {
                    this.selectedPosition = Integer.parseInt(imagePath)
                }
            }
        }

        // The adapter reads selectedPosition from the activity each time it binds a row, so later
        // selection changes only need notifyDataSetChanged.
        setColorAdapter()
    }

    override fun attachBaseContext(newBase: Context) {
        // The activity is built on the context returned by LocaleHelper.setLocale, so its
        // resources come from that context.
        super.attachBaseContext(LocaleHelper.setLocale(newBase))
    }

    private fun initDefine() {
        ivBack = findViewById(R.id.ivBack)
        rltTakePhoto = findViewById(R.id.rltTakePhoto)
        ivTakePhoto = findViewById(R.id.ivTakePhoto)
        ivPhotoIndicator = findViewById(R.id.ivPhotoIndicator)
        rvColor = findViewById(R.id.rvColor)
    }

    private fun initAction() {
        ivBack.setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.tvDone).setOnClickListener(this)
        rltTakePhoto.setOnClickListener(this)
    }

    /**
     * colorName and colorArray are parallel arrays indexed by row, and the row count comes from
     * colorName. Row 0 never reads its colorArray entry.
     */
    private fun setColorAdapter() {
        val colorName: Array<String> = context.resources.getStringArray(R.array.colorName)
        val colorArray: IntArray = context.resources.getIntArray(R.array.colorArray)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.dividere)!!)
        rvColor.addItemDecoration(dividerItemDecoration)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvColor.layoutManager = layoutManager

        colorAdapter = ColorAdapter(colorName, colorArray)
        rvColor.adapter = colorAdapter
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ivBack) {
            onBackPressed()
        } else if (v.id == R.id.rltTakePhoto) {
            openBottomSheet()
        } else if (v.id == R.id.tvDone) {
            // Done returns the current type and imagePath; leaving with back sets no result.
            val intent = Intent()
            intent.putExtra("TYPE", type)
            intent.putExtra("COLOR_OR_PHOTO", imagePath)
            // The caller must match this result code and read the "TYPE" and "COLOR_OR_PHOTO"
            // extras.
            setResult(Constant.REQUEST_CODE_PHOTO_OR_COLOR, intent)
            finish()
        }
    }

    private fun openBottomSheet() {
        // A new dialog is built on each tap and replaces the field, so the dismiss calls in the
        // listeners close the sheet that is showing.
        bottomSheetDialog = BottomSheetDialog(context)
        val inflater = LayoutInflater.from(context)
        val bottomSheet: View = inflater.inflate(R.layout.dialog_bottom_sheet_layout, null)
        bottomSheetDialog.setContentView(bottomSheet)
        val llCamera = bottomSheet.findViewById<LinearLayout>(R.id.llCamera)
        val llGallery = bottomSheet.findViewById<LinearLayout>(R.id.llGallery)

        llCamera.setOnClickListener {
            // When the permission check returns false, the tap does nothing further here.
            if (Utils.checkCameraPermission(context)) {
                isCameraClicked = true
                bottomSheetDialog.dismiss()
                // The capture is saved as a JPEG in "pics" at compression 75 and height 1000. The
                // timestamp gives each photo a different name, and request code 1 is set for it.
                val camera = Camera.Builder()
                    .resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(1)
                    .setDirectory("pics")
                    .setName("jdoe_" + System.currentTimeMillis())
                    .setImageFormat("jpeg")
                    .setCompression(75)
                    .setImageHeight(1000)
                    .build(this)
                this.camera = camera

                // A failure to launch the camera is shown as a toast instead of ending the
                // activity.
                try {
                    this.camera.takePicture()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }

        llGallery.setOnClickListener {
            if (Utils.checkPermission(context)) {
                isCameraClicked = false
                bottomSheetDialog.dismiss()
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                // This request code is matched by the gallery branch in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constant.REQUEST_CODE_SELECT_FROM_GALLERY)
            }
        }

        bottomSheetDialog.show()
    }

    //Set the image on the image view
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        if (requestCode == Constant.REQUEST_CODE_SELECT_FROM_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            imageUri = data.data!!
            // The !! throws if UriHelper cannot resolve a file path for the picked content URI.
            fileUri = File(UriHelper.getPath(context, imageUri)!!)
            startCropActivity(imageUri)
        } else if (requestCode == Camera.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The crop starts only if the captured file exists on disk.
            fileUri = File(Camera.getFilePath())
            if (fileUri!!.exists()) {
                startCropActivity(Uri.fromFile(fileUri))
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper result is read before resultCode is checked. On a cancel, neither inner
            // branch runs.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri: Uri = result.uri
                val path = UriHelper.getPath(context, resultUri)!!
                fileUri = File(path)

                // The two branches differ only in where imagePath comes from: UriHelper.getPath
                // for camera crops, and Utils.getFilePath for gallery crops. Both clear the color
                // indicator by setting -1 and redrawing the rows, then switch type to photo.
                if (isCameraClicked) {
                    imagePath = path
                    Glide.with(context).load(imagePath).into(ivTakePhoto)
                    ivPhotoIndicator.visibility = View.VISIBLE
                    selectedPosition = -1
                    colorAdapter.notifyDataSetChanged()
                    type = "1"
                } else {
                    imagePath = Utils.getFilePath(context, resultUri).toString()
                    Glide.with(context).load(imagePath).into(ivTakePhoto)
                    ivPhotoIndicator.visibility = View.VISIBLE
                    selectedPosition = -1
                    colorAdapter.notifyDataSetChanged()
                    type = "1"
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is shown as a toast and leaves the current selection unchanged.
                val error: Exception = result.error
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun startCropActivity(tmp_fileUri: Uri) {
        // The crop allows free aspect ratio and rotation and hides guidelines. Its result returns
        // to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(tmp_fileUri)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setAllowRotation(true)
            .setFixAspectRatio(false)
            .start(this)
        Log.e("Start :: $tmp_fileUri", "")
    }

    //Adapter
    inner class ColorAdapter(var colorName: Array<String>, var colorArray: IntArray) :
        RecyclerView.Adapter<ColorAdapter.CustomViewHolder>() {

        override fun getItemCount() = colorName.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.cell_color_adapter, parent, false)
            return CustomViewHolder(view)
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

            if (position == 0) {
                // Row 0 shows the none icon instead of a tinted circle.
                holder.ivColor.background = resources.getDrawable(R.drawable.ic_none)
                holder.tvColorName.text = colorName[position]
            } else {
                // Other rows tint the cell's circle, put back in case row 0 left its icon on this
                // reused cell.
                holder.ivColor.setBackgroundResource(R.drawable.bg_circle)
                // mutate gives this view its own drawable state, so setting the color here does
                // not tint the bg_circle drawable shared by other rows.
                val background = holder.ivColor.background.mutate() as GradientDrawable
                background.setColor(colorArray[position])
                holder.tvColorName.text = colorName[position]
            }

            // Since holders are reused, the indicator is set both ways on every bind; otherwise a
            // recycled cell could keep a stale check mark.
            if (position == selectedPosition) {
                holder.ivIndicator.visibility = View.VISIBLE
            } else {
                holder.ivIndicator.visibility = View.GONE
            }

            // The row position is stored in the tag on every bind because holders are recycled.
            // The click handler reads it to learn which row was tapped.
            holder.rltColorSelector.tag = position
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            var ivColor: ImageView = view.findViewById(R.id.ivColor)
            var tvColorName: TextView = view.findViewById(R.id.tvColorName)
            var ivIndicator: ImageView = view.findViewById(R.id.ivIndicator)
            var rltColorSelector: RelativeLayout = view.findViewById(R.id.rltColorSelector)

            init {
                rltColorSelector.setOnClickListener(this)
            }

            /**
             * Tapping row 3 gives type "3" and imagePath "3", and tapping row 0 gives type "2" and
             * imagePath "None". In both cases every row is redrawn and the photo preview goes back
             * to the placeholder, so a previously chosen photo is dropped from the result.
             */
            override fun onClick(v: View) {
                if (v.id == R.id.rltColorSelector) {
                    selectedPosition = v.tag as Int
                    imagePath = ""
                    if (selectedPosition == 0) {
                        imagePath = "None"
                        type = "2"
                    } else {
                        type = "3"
                        imagePath = selectedPosition.toString()
                    }
                    colorAdapter.notifyDataSetChanged()

                    ivPhotoIndicator.visibility = View.GONE
                    Glide.with(context).load(R.drawable.ic_photo).into(ivTakePhoto)
                }
            }
        }
    }
}
